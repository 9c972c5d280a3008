/*
 * Lets the user drag the first child of this FrameLayout downward, then either slides it off the
 * bottom edge or springs it back. Touch interception watches for a downward move past the touch
 * slop while the first scrollable descendant found in onLayout cannot scroll up. It then captures
 * the child in a ViewDragHelper and returns true, so later events reach onTouchEvent, which feeds
 * them to the helper. The helper callback records the start position on capture, allows only
 * vertical moves below that start, and on release compares the distance travelled with factor
 * times the child's height; computeScroll keeps the resulting slide running frame by frame.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.velreren.widget.R;

public class SlidingOffLayout extends FrameLayout {

    protected androidx.customview.widget.ViewDragHelper dragHelper;
    protected View contentView, scrollableView, canScrollView;
    /**
     * Fraction of the content height that a release must have travelled to dismiss. It comes from
     * the factor attribute, defaults to 0.25, and can be changed through setFactor.
     */
    protected float factor;
    /**
     * Pointer whose moves are tracked. resetTouchState sets it to -1, so no pointer matches until
     * the next ACTION_DOWN records one.
     */
    protected int activePointerId;
    protected int touchSlop; // 触发滑动的最小距离
    protected float downY;
    protected SlideOffListener callback;

    /**
     * 1 once this layout has taken over a downward drag, 0 otherwise; onInterceptTouchEvent
     * returns true only while it is 1.
     */
    protected int dragState = 0;
    // 起始top left
    protected int startTop, startLeft;
    /**
     * Pixels the content must be pulled below startTop for a release to dismiss it, computed when
     * the view is captured.
     */
    protected int dismissDistance;

    protected boolean titleTouched = false;
    protected boolean enabled = true;

    protected final androidx.customview.widget.ViewDragHelper.Callback dragCallback = new androidx.customview.widget.ViewDragHelper.Callback() {
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Records the resting position and threshold at capture time; a height of 800 with
            // factor 0.25 gives a dismissDistance of 200.
            if (contentView != null && contentView == capturedChild) {
                startTop = contentView.getTop();
                startLeft = contentView.getLeft();
                dismissDistance = (int) (contentView.getHeight() * factor);
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child may be captured, and only for the pointer that started the
            // gesture.
            return contentView != null && contentView == child &&
                    activePointerId == pointerId;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the child between its starting top and the bottom of this layout, so it cannot
            // be pulled above where it rested.
            top = androidx.core.math.MathUtils.clamp(top, startTop, getHeight());
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left blocks any horizontal movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == contentView) {
                int top = releasedChild.getTop();
                // Velocity is ignored; only distance decides. With startTop 0 and dismissDistance
                // 200, a release at top 250 slides the child down by its own height and fires
                // onSlideOff at once, before the slide finishes. A release at 150 settles back to
                // the start.
                if (top - startTop >= dismissDistance) {
                    dragHelper.smoothSlideViewTo(contentView, startLeft, contentView.getHeight());
                    if(null != callback){
                        callback.onSlideOff();
                    }
                } else {
                    dragHelper.settleCapturedViewAt(startLeft, startTop);
                }
                // Triggers the redraw that calls computeScroll, which advances the slide or
                // settle.
                invalidate();
            }
        }
    };

    public SlidingOffLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingOffLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingOffLayout);
        if (ta != null) {
            // Only the factor attribute is read; without it the threshold is a quarter of the
            // content height.
            factor = ta.getFloat(R.styleable.SlidingOffLayout_factor, 0.25f);
            ta.recycle();
        }
        enabled = true;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = androidx.customview.widget.ViewDragHelper.create(this, 1.0f, dragCallback);
        setWillNotDraw(true);
    }

    private boolean canScroll(View child) {
        return child.canScrollVertically(-1) || child.canScrollVertically(1);
    }

    protected View findScrollableView(View child) {
        if (canScroll(child)) {
            return child;
        }

        if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View scrollableView = findScrollableView(vg.getChildAt(i));

                if (scrollableView != null) {
                    return scrollableView;
                }
            }
        }

        return null;
    }

    protected boolean canChildScrollUp(View view) {
        return view instanceof ListView ? androidx.core.widget.ListViewCompat.canScrollList((ListView) view, -1) : view.canScrollVertically(-1);
    }

    @Override
    public void computeScroll() {
        // Moves any slide started by the helper on by one frame and asks for another draw until
        // the slide is done.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture clears drag state left from the previous one before the down position
            // is recorded.
            resetTouchState();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the pointer recorded on ACTION_DOWN counts, and its delta is measured from
                // the down position. With a slop of 8, a move to 10 pixels below the down point
                // starts the drag, unless the scrollable view can still scroll up.
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    if (ev.getPointerId(i) == activePointerId) {
                        float deltaY = ev.getY(i) - downY;
                        boolean canScrollUp = scrollableView != null && canChildScrollUp(scrollableView);
                        if (deltaY > touchSlop && !canScrollUp) {
                            dragState = 1;
                            dragHelper.captureChildView(contentView, activePointerId);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            default:
                break;
        }

        // The helper sees every intercepted event so its own pointer tracking stays current; its
        // answer is not used, because the decision rests on dragState.
        dragHelper.shouldInterceptTouchEvent(ev);
        return dragState == 1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            // Both references are refreshed on every layout pass, so replacing children takes
            // effect after the next layout. The search is depth-first from this layout and returns
            // the first view that can scroll in either direction.
            scrollableView = findScrollableView(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            resetTouchState();
            downY = event.getY();
            activePointerId = event.getPointerId(0);
        }
        // Returning true keeps the rest of the gesture coming here, so the helper can move the
        // captured child.
        dragHelper.processTouchEvent(event);

        return true;
    }

    protected void resetTouchState() {
        dragState = 0;
        downY = 0;
        activePointerId = -1;
    }

    public void setCallback(SlideOffListener callback) {
        this.callback = callback;
    }

    public void setCanScrollView(View view) {
        this.canScrollView = view;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public interface SlideOffListener {
        void onSlideOff();
    }
}
