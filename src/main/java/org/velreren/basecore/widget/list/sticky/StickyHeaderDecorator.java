/*
 * Draws a copy of the current pinned section header on top of a list, and pushes it upward as the
 * next pinned item scrolls into it. It also draws a short shadow under the copy and routes touches
 * that start on it. onScroll and refresh pick the header position, updateHeader lays out the
 * header view through layoutHeader and computes two pixel offsets, and drawHeader paints using
 * those offsets. A dismissed HeaderInfo is kept in recycledHeader so the next layout can reuse it
 * and its view. attach must run first, since it sets the touch slop and creates the shadow.
 */
package org.velreren.basecore.widget.list.sticky;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import org.velreren.basecore.widget.ptr.internal.HeaderInfo;
import org.velreren.basecore.widget.ptr.internal.ListViewAccessor;

/**
 * Implements renderer for sticky header.
 */
public class StickyHeaderDecorator {

    /**
     * Host view group; supplies the padding, size, drawing time, invalidation and intercept
     * control.
     */
    private final ViewGroup parent;
    private final ListViewAccessor adapterView;

    /**
     * Info of the header data.
     * <p>
     * We will cache the instances to prevent stream of garbage collections.
     */
    private HeaderInfo currentHeader;
    /**
     * Header to be recycled.
     * <p>
     * An instance may be kept in here for a short period.
     */
    private HeaderInfo recycledHeader;

    /**
     * Vertical offset of the header while the next header pushes it up.
     */
    private int headerOffset;
    /**
     * Stays 0 until attach runs. A vertical drag farther than this hands the gesture from the
     * header to the list.
     */
    private int touchSlop;
    /**
     * An owned copy of the down event made with MotionEvent.obtain. It is replayed to the list
     * when a drag exceeds the slop, and recycled in clearTouch.
     */
    private MotionEvent downEvent;
    /**
     * Non-null only while a gesture that started on the header is in progress.
     */
    private View touchedView;

    /**
     * The result rectangle for hit test.
     */
    private final Rect hitRect = new Rect();
    /**
     * Holds the down coordinates; only y is compared against the slop.
     */
    private final PointF touchPoint = new PointF();

    /**
     * Null disables the shadow. It is created in setShadowEnabled.
     */
    private Drawable shadowDrawable;
    private int shadowHeight;
    /**
     * Gap in pixels between the header's bottom and the next pinned item's top. It is negative
     * when they overlap, and Integer.MAX_VALUE when no next pinned item is found in range.
     */
    private int nextHeaderOffset;

    /**
     * Created in layoutHeader, restarted by header touches, and cancelled and dropped in
     * dismissHeader.
     */
    private ValueAnimator animator = null;

    public StickyHeaderDecorator(ViewGroup parent, ListViewAccessor adapterView) {
        this.parent = parent;
        this.adapterView = adapterView;
    }

    //---------------------- Touch Handling ------------------------------

    private void clearTouch() {
        touchedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Passes the current header's view, position and item id to adapterView.onItemClicked and
     * returns its result; returns false when no header is shown.
     */
    private boolean isHeaderDrawable() {
        return currentHeader != null &&
                adapterView.onItemClicked(
                        currentHeader.view,
                        currentHeader.position,
                        currentHeader.itemId);
    }

    //-------------Handles  render cycle, attaching/detaching  ---------------

    public void attach() {
        // Needs the parent's Context, so it cannot run in the constructor.
        ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
        touchSlop = vc.getScaledTouchSlop();
        setShadowEnabled(true);
    }

    public void invalidateHeader() {
        if (currentHeader != null) {
            currentHeader.view.invalidate();
        }
    }

    /**
     * Unlike invalidateHeader, this schedules the redraw through the view's message queue, so it
     * can be called off the UI thread.
     */
    public void postInvalidateHeader() {
        if (currentHeader != null) {
            currentHeader.view.postInvalidate();
        }
    }

    /**
     * Clears both the current and the recycled header, so the next layout builds a fresh
     * HeaderInfo. For example, a first visible position of 5 and a last of 12 give visibleSize 8.
     */
    public void refresh() {
        dismissHeader();
        recycledHeader = null;

        if (adapterView.getItemCount() <= 0) {
            return;
        }
        int firstVisible = adapterView.getFirstVisiblePosition();
        int headerPosition = findHeaderPosition(firstVisible);
        if (headerPosition == -1) {
            return;
        }
        final int visibleSize = adapterView.getLastVisiblePosition() - firstVisible + 1;
        updateHeader(headerPosition, firstVisible, visibleSize);
    }

    public void drawHeader(Canvas canvas) {
        if (currentHeader == null) {
            return;
        }
        int clientLeft = adapterView.getListPaddingLeft();
        int clientTop = adapterView.getListPaddingTop();
        final View child = currentHeader.view;
        canvas.save();

        // For example, with a 40 px header and the next pinned item overlapping by 10 px,
        // nextHeaderOffset is -10, so the clip is 30 px tall and hides the part pushed under the
        // list top.
        int clipHeight = child.getHeight()
                + (shadowDrawable == null ? 0 : Math.min(shadowHeight, nextHeaderOffset));
        canvas.clipRect(
                clientLeft, clientTop,
                clientLeft + child.getWidth(),
                clientTop + clipHeight);
        // headerOffset is zero or negative, so this translation shifts the header up by the
        // overlap.
        canvas.translate(clientLeft, clientTop + headerOffset);

        adapterView.drawChild(canvas, currentHeader.view, parent.getDrawingTime());
        // The shadow is drawn only when a gap remains, in the header's own coordinates just below
        // its bottom edge.
        if (shadowDrawable != null && nextHeaderOffset > 0) {
            shadowDrawable.setBounds(
                    currentHeader.view.getLeft(),
                    currentHeader.view.getBottom(),
                    currentHeader.view.getRight(),
                    currentHeader.view.getBottom() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    //----------------------------------------------

    private int findHeaderInRange(int first, int last, int visibleSize) {
        // Scans forward from first and returns the first pinned position, or -1. The count is
        // clamped to the item count, so first 6, visibleSize 5 and 9 items scan positions 6 to 8.
        final int itemCount = adapterView.getItemCount();
        if (last >= itemCount) {
            return -1;
        }

        int count = visibleSize;
        if (first + visibleSize >= itemCount) {
            count = itemCount - first;
        }
        int viewType;
        for (int i = 0; i < count; i++) {
            int position = first + i;
            viewType = adapterView.getItemViewType(position);
            if (adapterView.isItemPinned(viewType)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Finds the header that is sticky according to the given position.
     *
     * @param position Position of target item.
     * @return Header position or -1 if not found.
     */
    private int findHeaderPosition(int position) {
        if (position >= adapterView.getItemCount()) {
            return -1;
        }
        // Prefer the first position of the item's section when a section indexer is available.
        if (adapterView.getSectionIndexer() != null) {
            final SectionIndexer sectionIndexer = adapterView.getSectionIndexer();
            int section = sectionIndexer.getSectionForPosition(position);
            int pos = sectionIndexer.getPositionForSection(section);
            final int viewType = adapterView.getItemViewType(pos);
            if (adapterView.isItemPinned(viewType)) {
                return pos;
            }
        }

        int viewType;
        // Walks backward until it hits a pinned item, so position 7 with a pinned item at 3 checks
        // 7, 6, 5, 4 and 3, and returns 3.
        while (position >= 0) {
            viewType = adapterView.getItemViewType(position);
            if (adapterView.isItemPinned(viewType)) {
                return position;
            }
            position--;
        }

        return -1;
    }

    /**
     * Returns true when the event is consumed by the header gesture, and false when the list
     * should handle it normally.
     */
    public boolean onTouchEvent(MotionEvent evt) {
        final float touchX = evt.getX();
        final float touchY = evt.getY();

        final int action = evt.getAction();

        // A gesture is captured only when it starts inside the header's hit area while a header is
        // shown.
        if (action == MotionEvent.ACTION_DOWN && touchedView == null &&
                currentHeader != null &&
                isPointInHeader(currentHeader.view, touchX, touchY)) {
            touchedView = currentHeader.view;
            touchPoint.x = touchX;
            touchPoint.y = touchY;
            downEvent = MotionEvent.obtain(evt);
        }

        if (touchedView != null) {
            if (isPointInHeader(touchedView, touchX, touchY)) {
                parent.requestDisallowInterceptTouchEvent(true);
                touchedView.dispatchTouchEvent(evt);
                // Keep invalidating the parent while the animator runs.
                if (animator != null) {
                    animator.start();
                }
                // Down and move events inside the header are consumed here. Up, cancel and moves
                // outside the header fall through to the handling below.
                if (action == MotionEvent.ACTION_MOVE ||
                        action == MotionEvent.ACTION_DOWN) {
                    return true;
                }
            }
            // The up event also goes to the list, then the item-click path runs before the gesture
            // state is cleared.
            if (action == MotionEvent.ACTION_UP) {
                adapterView.dispatchTouch(evt);
                isHeaderDrawable();
                clearTouch();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clearTouch();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // After the drag passes the slop, the header gets a cancel. The list then gets the
                // saved down followed by the current move, in that order, so it can scroll as if
                // it had owned the gesture from the start.
                if (Math.abs(touchY - touchPoint.y) > touchSlop) {
                    MotionEvent cancelEvent = MotionEvent.obtain(evt);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    touchedView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    adapterView.dispatchTouch(downEvent);
                    adapterView.dispatchTouch(evt);
                    clearTouch();
                }
            }
            // Every event of a captured gesture is consumed, even when it lands outside the
            // header.
            return true;
        }

        return false;
    }

    /**
     * The header was measured at the old inner width, so a width change forces a fresh layout.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentHeader != null &&
                right - left - parent.getPaddingLeft() - parent.getPaddingRight() != currentHeader.view.getWidth()) {
            refresh();
        }
    }

    /**
     * When the first visible item is itself pinned and sits exactly at the top padding, the real
     * item shows in place and the copy is dismissed. If that item is partly scrolled off, the copy
     * is drawn at its position.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
        if (adapterView == null || adapterView.isEmpty() || !adapterView.isPinnedSectionEnabled())
            return;

        final int firstViewType = adapterView.getItemViewType(firstVisibleItem);
        if (adapterView.isItemPinned(firstViewType)) {
            final View firstChild = adapterView.getVisibleChild(0);
            if (firstChild != null && firstChild.getTop() != adapterView.getListPaddingTop()) {
                updateHeader(firstVisibleItem, firstVisibleItem, visibleItemCount);
            } else {
                dismissHeader();
            }
        } else {
            int headerPosition = findHeaderPosition(firstVisibleItem);
            if (headerPosition > -1) {
                updateHeader(headerPosition, firstVisibleItem, visibleItemCount);
            } else {
                dismissHeader();
            }
        }
    }

    /**
     * The HeaderInfo moves to recycledHeader instead of being dropped, so layoutHeader can reuse
     * it.
     */
    public void dismissHeader() {
        if (currentHeader != null) {
            recycledHeader = currentHeader;
            currentHeader = null;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }

    //----------------------- Shadow Rendering -----------------------------

    private void setShadowEnabled(boolean enabled) {
        if (enabled) {
            if (shadowDrawable == null) {
                shadowDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] { 0x27949494, 0x04949494, 0x00949494 });
                // 5 dp is converted to pixels with the display density.
                shadowHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        parent.getResources().getDisplayMetrics());
            }
        } else {
            if (shadowDrawable != null) {
                shadowDrawable = null;
                shadowHeight = 0;
            }
        }
    }

    //----------------------- Updating sticky header ------------------------

    private void updateHeader(int headerPosition, int first, int visibleSize) {
        // A new header position replaces the old copy. layoutHeader can leave currentHeader null
        // when no view is returned, and that case ends the update.
        if (currentHeader != null && currentHeader.position != headerPosition) {
            dismissHeader();
        }

        if (currentHeader == null) {
            layoutHeader(headerPosition);
            if (currentHeader == null) {
                return;
            }
        }

        // The next visible header pushes the current one up when they overlap.
        final int nextHeaderPosition = headerPosition + 1;
        if (nextHeaderPosition < adapterView.getItemCount()) {
            // The count is the visible items after the header. For example, first 10, header 10
            // and visibleSize 6 scan positions 11 to 15.
            int next = findHeaderInRange(nextHeaderPosition, adapterView.getLastVisiblePosition(), visibleSize - (nextHeaderPosition - first));
            if (next > -1) {
                // Child indexes are relative to the first visible position, hence next minus
                // first.
                View nextHeader = adapterView.getVisibleChild(next - first);
                if (nextHeader == null) {
                    return;
                }
                // For example, a header bottom of 40, top padding 0 and a next top of 30 give -10,
                // which pushes the header up by 10 px.
                int distanceToNext = nextHeader.getTop() - (currentHeader.view.getBottom() + parent.getPaddingTop());
                nextHeaderOffset = distanceToNext;
                if (distanceToNext < 0) {
                    headerOffset = distanceToNext;
                } else {
                    headerOffset = 0;
                }
            } else {
                headerOffset = 0;
                nextHeaderOffset = Integer.MAX_VALUE;
            }
        }
    }


    /**
     * Shifts the view's hit rectangle by headerOffset and by the parent's padding before testing
     * the point, which is truncated to int.
     */
    private boolean isPointInHeader(View header, float x, float y) {
        header.getHitRect(hitRect);
        hitRect.top += headerOffset;
        hitRect.bottom += headerOffset + parent.getPaddingTop();
        hitRect.left += parent.getPaddingLeft();
        hitRect.right -= parent.getPaddingRight();
        return hitRect.contains((int) x, (int) y);
    }

    private void layoutHeader(int headerPosition) {
        HeaderInfo headerInfo = recycledHeader;
        recycledHeader = null;
        if (headerInfo == null) {
            headerInfo = new HeaderInfo();
        }

        // The recycled view is passed in so getItemView can reuse it.
        View target = adapterView.getItemView(headerPosition, headerInfo.view);
        if (target == null) {
            return;
        }

        // Make sure the header has layout params before measuring it.
        android.view.ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp == null) {
            lp = adapterView.generateDefaultLayoutParams();
            target.setLayoutParams(lp);
        }
        // lp.height is split as if it were a measure spec, and an UNSPECIFIED mode becomes
        // EXACTLY, so a plain height of 48 px measures as EXACTLY 48.
        int heightMode = View.MeasureSpec.getMode(lp.height);
        int height = View.MeasureSpec.getSize(lp.height);
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightMode = View.MeasureSpec.EXACTLY;
        }

        // Caps the header height to the list's inner height.
        final int maxHeight = parent.getHeight() - adapterView.getListPaddingTop() - adapterView.getListPaddingBottom();
        if (height > maxHeight) {
            height = maxHeight;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - adapterView.getListPaddingLeft() - adapterView.getListPaddingRight(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);
        target.measure(widthSpec, heightSpec);
        // Laid out at the origin; drawHeader applies the padding and offset by translating the
        // canvas.
        target.layout(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
        headerOffset = 0;

        // Update header info.
        headerInfo.view = target;
        headerInfo.position = headerPosition;
        headerInfo.itemId = adapterView.getItemId(headerPosition);
        currentHeader = headerInfo;

        // The animated values 0 to 100 over 2000 ms are unused; only the update ticks matter,
        // since each one invalidates the parent.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setIntValues(0, 100);
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    parent.invalidate();
                }
            });
        }
    }
}
