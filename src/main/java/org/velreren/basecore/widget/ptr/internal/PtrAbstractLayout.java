/*
 * Pull-to-refresh container that slides a content view down to reveal a refresh header or up to
 * reveal a load footer, then reports refresh and load-more requests to a listener. Finger input
 * arrives either through onInterceptTouchEvent/onTouchEvent or through the nested-scrolling
 * callbacks, and both paths feed movePosition, which clamps the offset, stores it in the shared
 * PositionIndicator and calls offsetContent. offsetContent advances the PtrStatus state machine
 * and shifts the child views. On release, processStatus either holds the header or footer open
 * through autoScroll or returns to the start through scrollBack. Both run through ScrollRunner,
 * whose per-frame deltas go back into movePosition, and when the animation ends finishIfIdle is
 * called.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.baselib.utils.calc.FloatUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.qyptrlayout.R;

/**
 * V is the content view type installed by setContentView. Subclasses decide through canPullDown
 * and canPullUp when a drag may start, and every other decision reads the shared indicator in
 * state together with status.
 */
public abstract class PtrAbstractLayout<V extends View> extends FrameLayout implements NestedScrollingParent {

    protected OnRefreshListener refreshListener;
    /**
     * Shared position record: movePosition writes the current position and offset here, and every
     * status and layout decision reads it back.
     */
    protected PositionIndicator state;
    /**
     * The declaration order of PtrStatus matters, because refresh, loadMore and stopImmediately
     * compare ordinals rather than individual values.
     */
    protected PtrStatus status = PtrStatus.PTR_STATUS_INIT;

    /**
     * finishIfIdle acts only while this is true and clears it afterwards; onDetachedFromWindow
     * also clears it.
     */
    protected boolean needsReset = false;
    protected boolean prepared = false;
    protected boolean pullRefreshEnable = true;
    protected boolean autoLoadEnable = false;

    protected boolean pullLoadEnable = true;
    /**
     * Set once a drag passes the touch slop, or by a nested pre-scroll that moves the layout.
     * onInterceptTouchEvent returns it, and dispatchTouchEvent clears it on up or cancel.
     */
    protected boolean dragging = false;
    /**
     * When false, a pull-down leaves the content in place and moves frontHeader instead, while a
     * pull-up still moves the content.
     */
    protected boolean contentScrollEnable = true;

    /**
     * Subtracted from the content bottom in layout, so the content is drawn shorter and the
     * footer, which follows that bottom, sits higher by the same amount.
     */
    protected int contentOverlap = 0;

    /**
     * Caps the pull-up at one pixel past the load height. It also stops a finger press from
     * cancelling an animation while the layout is away from the start, and lets completeRefresh
     * scroll back while still touching.
     */
    protected boolean flyingLoadEnable = false;
    /**
     * While status is NO_MORE_DATA, processStatus keeps the footer instead of jumping back, and
     * only a released pull-down past the refresh trigger starts a new refresh.
     */
    protected boolean footerFollowEnable = false;

    /**
     * Pixels per second, capped at maxFlingVelocity. It is set on ACTION_UP and reset to zero on
     * each down.
     */
    protected int yVelocity;
    protected int maxFlingVelocity;
    protected V contentView;

    protected VelocityTracker velocityTracker;
    protected PtrUIHandlerHolder handler;
    protected View refreshHeader;
    protected View loadView;
    protected View frontHeader;
    private PtrAbstractLayout.ScrollRunner scrollRunner;
    private String refreshType;

    private float lastTouchY;

    protected boolean nestedScrollEnable = false;
    /**
     * Scratch offset array shared by every childHelper dispatch. It is zeroed before each use
     * because the helper writes into it.
     */
    protected int[] nestedOffsets = new int[2];
    /**
     * childHelper passes nested scrolls on to this layout's own parent, and parentHelper records
     * the axes accepted from the child.
     */
    protected NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    protected NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    protected LottieAnimationView outLoadingView;

    public PtrAbstractLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initialize runs first so that the style attributes read afterwards override the field
     * defaults.
     */
    public PtrAbstractLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
        this.readStyleAttrs(context, attrs, defStyleAttr, 0);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
        readStyleAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Positions every child from the padding, its margins and the current offset. For example,
     * with an offset of 120 and content scroll on, the content top is paddingTop + topMargin +
     * 120. With content scroll off, the content stays at its margin and frontHeader takes the 120.
     * A negative offset such as -80 lifts the content by 80 in both modes.
     */
    private void layoutChildren() {
        final int offset = state.getCurrentPos();
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();

        // The header always sits at the top. The content is brought in front of it, so moving the
        // content down uncovers the header.
        if (refreshHeader != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshHeader.getLayoutParams();
            int l = left + lp.leftMargin;
            int t = top + lp.topMargin;
            int r = l + refreshHeader.getMeasuredWidth();
            int b = t + refreshHeader.getMeasuredHeight();
            refreshHeader.layout(l, t, r, b);
        }

        if (contentView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            int l = left + lp.leftMargin;
            int t = top + lp.topMargin + (contentScrollEnable ? offset : (offset > 0 ? 0 : offset));
            int r = l + contentView.getMeasuredWidth();
            // Shortening the bottom by contentOverlap also moves the footer up, since the footer
            // is placed from contentView.getBottom().
            int b = t + contentView.getMeasuredHeight() - contentOverlap;
            contentView.layout(l, t, r, b);
        }
        // The footer hangs directly below the content's current bottom, using the content's
        // topMargin rather than its own, so it moves whenever the content moves.
        if (loadView != null && contentView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            int l = left + lp.leftMargin;
            int t = contentView.getBottom() + lp.topMargin;
            int r = l + loadView.getMeasuredWidth();
            int b = t + loadView.getMeasuredHeight();
            loadView.layout(l, t, r, b);
        }
        if (outLoadingView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) outLoadingView.getLayoutParams();
            int l = left + lp.leftMargin;
            int t = top + lp.topMargin;
            int r = l + outLoadingView.getMeasuredWidth();
            int b = t + outLoadingView.getMeasuredHeight();
            outLoadingView.layout(l, t, r, b);
        }

        if (frontHeader != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frontHeader.getLayoutParams();
            int l = left + lp.leftMargin;
            // In front-header mode only a positive offset shifts the front header, and a pull-up
            // leaves it at its margin.
            int t = top + lp.topMargin + (contentScrollEnable ? 0 : (offset > 0 ? offset : 0));
            int r = l + frontHeader.getMeasuredWidth();
            int b = t + frontHeader.getMeasuredHeight();
            frontHeader.layout(l, t, r, b);
        }
        // Extra views are laid out at the top-left with no offset, and only while a content view
        // exists.
        if (contentView != null) {
            for (View view : extraViews) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int l = left + lp.leftMargin;
                int t = top + lp.topMargin;
                int r = l + view.getMeasuredWidth();
                int b = t + view.getMeasuredHeight();
                view.layout(l, t, r, b);
            }
        }
    }

    /**
     * Returns false in INIT and COMPLETE. Otherwise, past the refresh limit while pulling down, it
     * animates over 500 ms to the refresh height, which holds the header open. The load case is
     * symmetric with a negative target. A true result tells the caller that a scroll was started,
     * so processStatus skips scrollBack.
     */
    private boolean autoScroll() {
        if (status == PtrStatus.PTR_STATUS_COMPLETE || status == PtrStatus.PTR_STATUS_INIT)
            return false;

        if (state.isOverRefreshLimit() && state.isPullingDown() && pullRefreshEnable) {
            scrollRunner.startScroll(state.getPullRefreshHeight(), 500);
            return true;
        } else if (state.isOverLoadLimit() && state.isPullingUp() && pullLoadEnable) {
            scrollRunner.startScroll(-state.getPullLoadHeight(), 500);
            return true;
        }
        return false;
    }

    /**
     * Builds and binds the indicator and handler holder before anything reads them. One
     * VelocityTracker is obtained here and reused for every gesture.
     */
    protected void initialize(Context context) {
        state = new PositionIndicator();
        handler = new PtrUIHandlerHolder();
        handler.bindLayout(this, state);

        scrollRunner = new PtrAbstractLayout.ScrollRunner(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        velocityTracker = VelocityTracker.obtain();
        config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Always targets position 0. A quick return while the footer is out and load is enabled uses 1
     * ms, which in effect snaps back; every other case takes 500 ms.
     */
    protected void scrollBack(boolean quick) {
        if (state.isPullingUp() && pullLoadEnable && quick) {
            scrollRunner.startScroll(0, 1);
        } else {
            scrollRunner.startScroll(0, 500);
        }
    }

    /**
     * Works only from INIT. It resets the indicator, then animates over 200 ms to the negative
     * load height, the pulled-up position. If the indicator reports load triggered during those
     * steps, the PREPARE branch of offsetContent calls loadMore.
     */
    public void prepareRefresh() {
        if (status != PtrStatus.PTR_STATUS_INIT) {
            return;
        }
        status = PtrStatus.PTR_STATUS_PREPARE;
        prepared = true;
        state.reset();
        handler.onPrepare();
        scrollRunner.startScroll(-state.getPullLoadHeight(), 200);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PtrAbstractLayout.LayoutParams(p);
    }

    @Override
    public PtrAbstractLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PtrAbstractLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Only this class's LayoutParams pass, so a child added with other params is converted through
     * generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null && p instanceof PtrAbstractLayout.LayoutParams;
    }

    /**
     * Runs on finger release and when an animation ends with a reset pending. PREPARE holds the
     * header or footer if past its limit, otherwise returns to the start. REFRESHING and LOADING
     * only re-snap to the hold height. INIT, COMPLETE and any other value take the quick return.
     */
    protected void processStatus() {
        switch (status) {
            case PTR_STATUS_PREPARE:
                if (!autoScroll())
                    scrollBack(false);
                break;
            case PTR_STATUS_REFRESHING:
            case PTR_STATUS_LOADING:
                autoScroll();
                break;
            case PTR_STATUS_NO_MORE_DATA:
                // With footer follow on, a released pull-down past the refresh trigger is turned
                // back into PREPARE and animated to the header height. The PREPARE branch of
                // offsetContent then calls refresh once the indicator reports the trigger.
                if (!footerFollowEnable) {
                    scrollBack(true);
                } else if (!state.isTouching() && pullRefreshEnable && state.isPullingDown() && state.isRefreshTriggered()) {
                    handler.onNoMoreData();
                    status = PtrStatus.PTR_STATUS_PREPARE;
                    autoScroll();
                }
                break;
            default:
                scrollBack(true);
        }
    }

    /**
     * -1 means no pointer is tracked. Both down actions overwrite it, so the newest finger becomes
     * the active one.
     */
    private int activePointerId = -1;
    private StopTask stopRunnable = new StopTask();
    private int touchSlop = 0;
    private View touchChild;
    /**
     * Ensures a single synthetic cancel per gesture; it is reset on up or cancel.
     */
    private boolean cancelSent = false;
    private List<View> extraViews = new ArrayList<>();

    /**
     * Records touch state and velocity before normal dispatch. This runs for every event,
     * including those that onInterceptTouchEvent and onTouchEvent later see.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int pointerIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = ev.getPointerId(pointerIndex);
                state.markTouching();
                // A running animation is cancelled on press, except in flying-load mode while away
                // from the start, so the footer keeps settling under the finger.
                if (!flyingLoadEnable || state.isInStartPosition())
                    scrollRunner.cancelScroll();
                yVelocity = 0;
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (action == MotionEvent.ACTION_UP) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    yVelocity = (int) velocityTracker.getYVelocity();
                } else {
                    // A cancelled gesture discards its samples, so no velocity is computed for it.
                    velocityTracker.clear();
                }
                cancelSent = false;
                dragging = false;
                state.clearTouching();
                // Without noRebound, releasing away from the start runs processStatus, which snaps
                // or returns. With noRebound, the position stays put and the handler only hears
                // the current status.
                if (!noRebound && state.isNotInStart()) {
                    processStatus();
                }
                if (noRebound) {
                    handler.onStatusChanged(state.isTouching(), status);
                }
                break;
        }
        if (touchChild != null) {
            if (touchChild.dispatchTouchEvent(ev) && ev.getAction() != MotionEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The guard rejects statuses declared at or after LOADING, which are LOADING, COMPLETE and
     * NO_MORE_DATA. The status changes before the listener is called, so a repeated trigger during
     * the callback is rejected.
     */
    protected void loadMore() {
        if (status.ordinal() >= PtrStatus.PTR_STATUS_LOADING.ordinal()) {
            DebugLog.log("PtrAbstract", "load more failed because loading");
            return;
        }
        status = PtrStatus.PTR_STATUS_LOADING;
        handler.onBeginRefresh();
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Passes only from INIT and PREPARE, the two statuses declared before REFRESHING.
     */
    protected void refresh() {
        if (status.ordinal() >= PtrStatus.PTR_STATUS_REFRESHING.ordinal()) {
            DebugLog.log("PtrAbstract", "refresh failed because loading");
            return;
        }
        status = PtrStatus.PTR_STATUS_REFRESHING;
        handler.onBeginRefresh();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Called by ScrollRunner when an animation finishes or is cancelled. It runs at most one
     * pending processStatus, and only away from the start.
     */
    protected void finishIfIdle() {
        if (state.isNotInStart() && needsReset) {
            processStatus();
            needsReset = false;
            state.setRefreshing(false);
        }
    }

    public V getContentView() {
        return contentView;
    }

    public View getFrontHeader() {
        return frontHeader;
    }

    public View getLoadView() {
        return loadView;
    }

    /**
     * Uses the resistance if positive, else the layout height, but never less than one pixel past
     * the load or refresh height. Example: resistance 100 with a refresh height of 150 gives 151;
     * resistance 0 with height 1000 gives 1000. onLayout stores the result back as the resistance,
     * so later calls start from that value.
     */
    protected float getMaxPullOffset() {
        float maxPullOffset;
        if (state.getResistance() > 0)
            maxPullOffset = state.getResistance();
        else
            maxPullOffset = getHeight();
        if (maxPullOffset < state.getPullLoadHeight() + 1)
            maxPullOffset = state.getPullLoadHeight() + 1;
        if (maxPullOffset < state.getPullRefreshHeight() + 1)
            maxPullOffset = state.getPullRefreshHeight() + 1;
        return maxPullOffset;
    }

    @Override
    public int getNestedScrollAxes() {
        return this.parentHelper.getNestedScrollAxes();
    }

    public LottieAnimationView getOutLoadingView() {
        return outLoadingView;
    }

    public View getRefreshHeader() {
        return refreshHeader;
    }

    public String getRefreshType() {
        return refreshType;
    }

    public PtrStatus getStatus() {
        return status;
    }

    /**
     * True when a drag that moves the content down, giving a positive offset, may begin or
     * continue.
     */
    protected abstract boolean canPullDown();

    /**
     * True when a drag that moves the content up, giving a negative offset, may begin or continue.
     */
    protected abstract boolean canPullUp();

    /**
     * Acts only at the start position. When called away from it, the reset happens later, when an
     * animation step reaches the start through offsetContent.
     */
    protected void resetIfReady() {
        if (state.isInStartPosition()) {
            handler.onReset();
            status = PtrStatus.PTR_STATUS_INIT;
            prepared = false;
            dragging = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops the animation and any queued stop task, then returns every flag, the status and the
     * indicator to their initial values, so a reattached layout starts in INIT at the start
     * position.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunner != null) {
            scrollRunner.stopScroll();
        }
        if (stopRunnable != null) {
            this.removeCallbacks(stopRunnable);
        }
        needsReset = false;
        state.setRefreshing(false);
        prepared = false;
        dragging = false;
        lastTouchY = 0.0F;
        cancelSent = false;
        handler.onReset();
        status = PtrStatus.PTR_STATUS_INIT;
        state.reset();
    }

    /**
     * Decides when this layout takes the gesture from its children. In nested mode it defers to
     * FrameLayout, and the nested callbacks move the layout instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int pointerIndex = ev.getActionIndex();

        if (nestedScrollEnable) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = ev.getPointerId(pointerIndex);
                // The start y is recorded only if a pull is currently possible in some direction,
                // because later moves are measured from it.
                boolean initDown = canPullUp() || canPullDown();
                if (initDown) {
                    lastTouchY = ev.getY(pointerIndex);
                    dragging = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex >= ev.getPointerCount() || activePointerIndex < 0) {
                    break;
                }

                // While the header or footer is out, any move is intercepted at once, so the
                // finger grabs the open layout instead of the content.
                if (checkRefreshingOnTouch && !state.isInStartPosition()) {
                    return true;
                }

                final float y = ev.getY(activePointerIndex);
                final float yDiff = y - lastTouchY;

                // Example: with a slop of 16, a start y of 200 and a current y of 220, yDiff is
                // 20, which passes the check if canPullDown is true. A move of 10 would not.
                final boolean canMoveDown = yDiff > touchSlop && canPullDown();
                final boolean canMoveUp = yDiff < -touchSlop && canPullUp();

                final boolean canMove = state.isInStartPosition() && (canMoveDown || canMoveUp);

                if (canMove) {
                    lastTouchY = y;
                    dragging = true;
                    ViewParent viewParent = getParent();
                    if (viewParent != null) {
                        // Stops ancestors from intercepting the rest of this gesture once this
                        // layout owns it.
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // Stays true until dispatchTouchEvent clears it on up or cancel, so all later moves come
        // to onTouchEvent.
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        // The resistance is refreshed after every layout, because the view height and the header
        // and footer heights can change.
        state.setResistance(getMaxPullOffset());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout has already measured every child. The known children are measured again so
        // that the content uses measureContent and the footer ignores margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (refreshHeader != null) {
            measureChildWithMargins(refreshHeader, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        if (contentView != null) {
            measureContent(contentView, widthMeasureSpec, heightMeasureSpec);
        }
        if (loadView != null) {
            measureChild(loadView, widthMeasureSpec, heightMeasureSpec);
        }
        if (outLoadingView != null) {
            measureChildWithMargins(outLoadingView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        if (frontHeader != null) {
            measureChildWithMargins(frontHeader, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {

        // Flings are not handled here; they go to this layout's own parent.
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        // While the header or footer is out, the fling is consumed so the child does not fling
        // under an open layout.
        if (!state.isInStartPosition()) {
            return true;
        }
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * A positive dy means the finger moves up. The layout moves when a pull is allowed in that
     * direction, or when it is already pulled the other way and is being pushed back. Example: dy
     * -30 with an offset ratio of 1.5 calls movePosition(20).
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        int hDelta = dy;

        final boolean canMoveDown = hDelta < 0 && canPullDown();
        final boolean canMoveUp = hDelta > 0 && canPullUp();

        final boolean canMove = state.isInStartPosition() && (canMoveDown || canMoveUp);

        boolean moved = canMove || (hDelta < 0 && (canPullDown() || state.isPullingUp())) || (hDelta > 0 && (canPullUp() || state.isPullingDown()));

        if (moved) {
            dragging = true;
            movePosition(-(int) (hDelta / state.getOffsetRatio()));
            // The whole vertical delta is claimed, so the child does not scroll while the layout
            // moves. Only the remainder is offered to this layout's parent.
            consumed[1] = dy;
        } else {
            consumed[1] = 0;
        }
        nestedOffsets[0] = 0;
        nestedOffsets[1] = 0;

        childHelper.dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], consumed, nestedOffsets);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        nestedOffsets[0] = 0;
        nestedOffsets[1] = 0;
        // This layout does not move on leftover scroll; it only passes the leftover up.
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, nestedOffsets);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.parentHelper.onNestedScrollAccepted(child, target, axes);
        // Only the vertical axis is forwarded when starting a nested scroll with this layout's own
        // parent.
        this.childHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, and only when nested scrolling is on.
        boolean startScroll = isEnabled() && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        return nestedScrollEnable && startScroll;
    }

    @Override
    public void onStopNestedScroll(View target) {
        this.parentHelper.onStopNestedScroll(target);
        this.childHelper.stopNestedScroll();
    }

    /**
     * Moves the layout during an intercepted drag. It requires either content scrolling or a front
     * header, plus a content view. In nested mode it claims events but moves nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!contentScrollEnable && frontHeader == null) {
            return false;
        }
        if (contentView == null) {
            return false;
        }
        if (nestedScrollEnable) {
            return true;
        }

        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The press position is cleared only when the last finger lifts.
                if (event.getPointerCount() == 1)
                    state.clearPressedPos();
                return false;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = event.getPointerId(pointerIndex);
                int idx = event.findPointerIndex(activePointerId);
                if (idx >= event.getPointerCount() || idx < 0) {
                    return false;
                }
                // Restarting the press position from the new finger keeps the jump between fingers
                // from counting as movement.
                state.clearPressedPos();
                state.markPressedPos((int) event.getY(idx));
                return true;
            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex >= event.getPointerCount() || activePointerIndex < 0) {
                    return false;
                }

                state.markPressedPos((int) event.getY(activePointerIndex));
                state.updatePos((int) event.getY(activePointerIndex));

                // After updatePos, offsetTop holds the delta for this move.
                float offsetY = state.getOffsetTop();
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = canPullDown() || state.isPullingUp();
                boolean canMoveDown = canPullUp() || state.isPullingDown();
                // && binds tighter than ||, so the COMPLETE check applies only to upward moves. A
                // downward move passes if canPullDown is true or the footer is out. An upward move
                // passes if canPullUp is true or the header is out, and the status is not
                // COMPLETE.
                if (moveDown && canMoveUp || !moveDown && canMoveDown && status != PtrStatus.PTR_STATUS_COMPLETE) {
                    sendCancelEvent(event);
                    movePosition(offsetY);
                    return true;
                } else {
                    return false;
                }
        }
        return false;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * The old content view is removed only when a different non-null view replaces it.
     */
    protected void setContentView(V view) {
        if (contentView != null && view != null && contentView != view) {
            removeView(contentView);
        }
        contentView = view;
        addView(contentView);
    }

    public void setEnableAutoLoad(boolean enable) {
        autoLoadEnable = enable;
    }

    /**
     * Nested scrolling follows this flag. Turning it off installs a blank front view, which
     * onTouchEvent requires and which then carries the pull-down movement in place of the content.
     */
    public void setEnableContentScroll(boolean enabled) {
        this.contentScrollEnable = enabled;
        if (enabled) {
            nestedScrollEnable = true;
        } else {
            nestedScrollEnable = false;
            setFrontView(new View(getContext()));
        }
    }

    public void setEnableFooterFollow(boolean enableFooterFollow) {
        this.footerFollowEnable = enableFooterFollow;
        if (enableFooterFollow) {
            // Enabling sets NO_MORE_DATA directly. Disabling leaves the status as it is.
            status = PtrStatus.PTR_STATUS_NO_MORE_DATA;
        }
    }

    public void setEnableNestedScroll(boolean enable) {
        this.nestedScrollEnable = enable;
    }

    public void setFlyingLoadEnable(boolean enabled) {
        this.flyingLoadEnable = enabled;
    }

    public void setFrontView(View view) {
        if (frontHeader != null && view != null && frontHeader != view) {
            removeView(frontHeader);
        }
        frontHeader = view;
        // Added last, so it draws above the children added earlier.
        addView(view);
    }

    public void setLoadView(View view) {
        if (loadView != null && view != null && loadView != view) {
            removeView(loadView);
        }

        loadView = view;
        addView(view);
        // Keeps the content drawn above the footer. A footer that implements PtrUIHandler also
        // receives status callbacks from the handler holder.
        if (contentView != null)
            contentView.bringToFront();

        if (view instanceof PtrUIHandler)
            handler.setLoadHandler((PtrUIHandler) view);
    }

    private boolean noRebound = false;


    /**
     * When true, releasing the finger leaves the layout where it is instead of snapping or
     * returning.
     */
    public void setNoRebound(boolean noRebound) {
        this.noRebound = noRebound;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setRefreshType(String refreshType) {
        this.refreshType = refreshType;
    }

    public void setRefreshView(View view) {
        if (refreshHeader != null && view != null && refreshHeader != view) {
            removeView(refreshHeader);
        }

        refreshHeader = view;
        addView(view);
        // Keeps the content drawn above the header, so the header is only seen when the content
        // moves.
        if (contentView != null)
            contentView.bringToFront();

        if (view instanceof PtrUIHandler)
            handler.setRefreshHandler((PtrUIHandler) view);
    }

    /**
     * When true, touching the layout while the header or footer is out makes onInterceptTouchEvent
     * take the gesture immediately.
     */
    private boolean checkRefreshingOnTouch = true;

    public void setShouldCheckRefreshingWhenTouch(boolean should) {
        checkRefreshingOnTouch = should;
    }

    private void sendCancelEvent(MotionEvent event) {
        // Once the content is being dragged, cancel its own touch handling
        final float x = event.getX();
        final float y = event.getY();


        // The cancel uses the event's coordinates and meta state 0. cancelSent stays true until
        // the finger lifts, so the content sees only one cancel per drag.
        if (!cancelSent) {
            MotionEvent downClone = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                    x, y, 0);
            contentView.dispatchTouchEvent(downClone);
            cancelSent = true;
        }
    }

    /**
     * Works like measureChildWithMargins but leaves the bottom margin out of the height used.
     * Example: an exact parent height of 1000, no padding, topMargin 20, bottomMargin 30 and
     * MATCH_PARENT give 980 instead of 950.
     */
    private void measureContent(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /*用户手指移动某一段距离, 对界面下的 view 进行移动*/
    protected void movePosition(float deltaY) {
        // A zero delta returns without touching state or views.
        if (FloatUtils.floatsEqual(deltaY, 0.0F))
            return;
        float to = state.getCurrentPos() + deltaY;
        // Crossing the start stops at the start. Example: at -50 with the footer out, a delta of
        // +80 gives 30, which is reset to 0, so a single move cannot jump from footer to header.
        if (state.isPullingUp() && to > 0.0F || state.isPullingDown() && to < 0.0F)
            to = 0.0F;
        float maxPullOffset = getMaxPullOffset();
        // One pixel past the footer height, matching the lower bound used by getMaxPullOffset.
        float mPullLoadHeight = state.getPullLoadHeight() + 1;
        if (to > 0 && to > maxPullOffset) {
            to = maxPullOffset;
        } else if (to < 0 && -to > maxPullOffset) {
            to = -maxPullOffset;
        }
        // In flying-load mode the pull-up never goes beyond the footer height plus one pixel.
        if (to < 0 && flyingLoadEnable && -to >= mPullLoadHeight) {
            to = -mPullLoadHeight; // 最多上拉加载加载到footer的高度
        }
        // The change is taken from the clamped target. Example: with a max of 600, a position of
        // 580 and a delta of 50, the target is 600 and the change is 20. The int casts truncate
        // toward zero.
        float change = to - state.getCurrentPos();
        state.setCurrentPos((int) to);
        state.setOffsetTop((int) change);
        offsetContent((int) change);
    }

    // Updates the status for the new position and shifts the child views by deltaY
    private void offsetContent(int deltaY) {
        // Each non-zero move may change the status before the views shift.
        if (deltaY == 0) {
            return;
        }
        boolean touching = state.isTouching();
        switch (status) {
            case PTR_STATUS_INIT:
                // Leaving the start from INIT enters PREPARE and notifies the handler once.
                if (state.hasMovedFromStart()) {
                    status = PtrStatus.PTR_STATUS_PREPARE;
                    handler.onPrepare();
                }
                break;
            case PTR_STATUS_PREPARE:
                // Triggers fire only after the finger lifts, typically during a ScrollRunner step,
                // so a finger held past the trigger line does not start a refresh.
                if (!state.isTouching()) {
                    if (pullRefreshEnable && state.isPullingDown() && state.isRefreshTriggered()) {
                        refresh();
                    } else if (pullLoadEnable && state.isPullingUp() && state.isLoadTriggered()) {
                        loadMore();
                    }
                }
                if (state.isInStartPosition()) {
                    resetIfReady();
                }
                break;
            case PTR_STATUS_COMPLETE:
                if (state.isInStartPosition()) {
                    resetIfReady();
                }
                break;
            case PTR_STATUS_REFRESHING:
            case PTR_STATUS_LOADING:
                // Dragging back to the start during a refresh or load returns to INIT and resets
                // the handler; the listener is not told.
                if (state.isInStartPosition() && state.isTouching()) {
                    handler.onReset();
                    status = PtrStatus.PTR_STATUS_INIT;
                }
                break;
            case PTR_STATUS_NO_MORE_DATA:
                if (!footerFollowEnable && state.isInStartPosition()) {
                    resetIfReady();
                }
                break;
            default:
                break;
        }
        // In front-header mode a pull-up moves the content and a pull-down moves the front header.
        if (!contentScrollEnable && frontHeader != null && contentView != null) {
            if (state.isPullingUp()) {
                contentView.offsetTopAndBottom(deltaY);
            } else {
                frontHeader.offsetTopAndBottom(deltaY);
            }
        }
        if (contentScrollEnable && contentView != null) {
            contentView.offsetTopAndBottom(deltaY);
        }
        if (loadView != null && (state.isPullingUp() || state.wasAboveStart())) {
            loadView.offsetTopAndBottom(deltaY);
        }
        invalidate();
        // touching was read before the switch, so the handler gets the touch state as it was when
        // this move began.
        handler.onStatusChanged(touching, status);
    }

    /**
     * Does nothing if the layout is already at the target.
     */
    public void smoothScrollTo(int to, int duration) {
        scrollRunner.startScroll(to, duration);
    }

    public final void stopImmediately(String reason, boolean singleCancel) {
        // Returns when nothing is active: status INIT or PREPARE and the layout at the start.
        // Otherwise the handler gets the reason with 0, and singleCancel selects the quick return
        // in scrollBack.
        if (status.ordinal() < PtrStatus.PTR_STATUS_REFRESHING.ordinal() && state.isInStartPosition()) {
            return;
        }
        DebugLog.log("PtrAbstract", "stop immediately in ", status.name());
        handler.onComplete(reason, 0);
        completeRefresh(singleCancel);
    }

    /**
     * Only LOADING, REFRESHING and NO_MORE_DATA are finished. NO_MORE_DATA keeps its status so
     * footer follow persists. istakeEffect is passed to scrollBack as the quick flag.
     */
    protected void completeRefresh(boolean istakeEffect) {
        if (status == PtrStatus.PTR_STATUS_LOADING
                || status == PtrStatus.PTR_STATUS_REFRESHING
                || status == PtrStatus.PTR_STATUS_NO_MORE_DATA) {

            if (status != PtrStatus.PTR_STATUS_NO_MORE_DATA)
                status = PtrStatus.PTR_STATUS_COMPLETE;

            // While a finger is down the layout stays put, unless flying-load is on. When the
            // layout is already at the start, resetIfReady returns it to INIT at once.
            if (!state.isInStartPosition() && (flyingLoadEnable || !state.isTouching())) {
                scrollBack(istakeEffect);
            }
            resetIfReady();
        }
    }

    /**
     * Order matters: ordinal comparisons treat statuses declared from REFRESHING onward as busy.
     */
    public enum PtrStatus {
        PTR_STATUS_INIT,
        PTR_STATUS_PREPARE,
        PTR_STATUS_REFRESHING,
        PTR_STATUS_LOADING,
        PTR_STATUS_COMPLETE,
        PTR_STATUS_NO_MORE_DATA;
    }

    /**
     * Carries a reason and a quick flag for a deferred stopImmediately; onDetachedFromWindow
     * removes it from the queue.
     */
    private class StopTask implements Runnable {

        public boolean immediate;
        public String reason;

        StopTask() {
        }

        public void run() {
            stopImmediately(this.reason, this.immediate);
        }
    }

    /**
     * Animates the offset by running a Scroller from 0 to the distance and feeding each frame's
     * difference into movePosition. Because only deltas are applied, clamping in movePosition can
     * leave the final position short of the target.
     */
    private class ScrollRunner implements Runnable {

        private boolean running = false;
        private int lastScrollY;
        private Scroller scroller;

        ScrollRunner(Context context) {
            this.scroller = new Scroller(context);
        }

        /**
         * Used on detach. Unlike finishScroll, it never runs finishIfIdle.
         */
        private void stopScroll() {
            this.resetScroll();
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
        }

        private void finishScroll() {
            this.resetScroll();
            finishIfIdle();
        }

        private void resetScroll() {
            this.running = false;
            this.lastScrollY = 0;
            // Drops any queued frame, so run cannot fire after a reset.
            PtrAbstractLayout.this.removeCallbacks(this);
        }

        public void run() {
            // The last position is still applied on the finishing frame, so the final delta is not
            // lost.
            boolean finish = !this.scroller.computeScrollOffset() || this.scroller.isFinished();
            int currY = this.scroller.getCurrY();
            int deltaY = currY - this.lastScrollY;
            this.lastScrollY = currY;
            PtrAbstractLayout.this.movePosition(deltaY);
            if (!finish) {
                // Reposts itself on the UI thread until the Scroller reports completion.
                PtrAbstractLayout.this.post(this);
            } else {
                this.finishScroll();
            }

        }

        /**
         * Only a running animation is cancelled, and a cancelled one still gets its pending
         * finishIfIdle.
         */
        void cancelScroll() {
            if (this.running) {
                if (!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                }
                this.finishScroll();
            }
        }

        /**
         * Example: from 0 to 150 over 500 ms, the Scroller runs 0 to 150 and each frame adds its
         * share through movePosition. lastScrollY restarts at 0 because the Scroller always starts
         * from 0.
         */
        void startScroll(int to, int duration) {
            if (PtrAbstractLayout.this.state.isAtPos(to))
                return;
            int distance = to - PtrAbstractLayout.this.state.getCurrentPos();

            PtrAbstractLayout.this.removeCallbacks(this);
            this.lastScrollY = 0;
            if (!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
                this.scroller.forceFinished(true);
            }
            DebugLog.trace("PtrAbstract", "startScroll: to ", Integer.valueOf(to),
                    " distance: ", Integer.valueOf(distance), " ", Integer.valueOf(duration));
            this.scroller.startScroll(0, 0, 0, distance, duration);
            PtrAbstractLayout.this.post(this);
            // Setting running after post is enough, because the posted run executes later on the
            // same thread.
            this.running = true;
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }


    /**
     * refresh calls onRefresh and loadMore calls onLoadMore, each after the status has changed and
     * the handler has been notified.
     */
    public interface OnRefreshListener {

        void onLoadMore();

        void onRefresh();
    }

    /**
     * Defaults: load enabled, auto-load disabled, refresh enabled. These override the field values
     * set before the constructor body ran.
     */
    private void readStyleAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PtrAbstractLayout, defStyleAttr, defStyleRes);
        if (arr != null) {
            pullLoadEnable = arr.getBoolean(R.styleable.PtrAbstractLayout_load_enable, true);
            autoLoadEnable = arr.getBoolean(R.styleable.PtrAbstractLayout_load_auto, false);
            pullRefreshEnable = arr.getBoolean(R.styleable.PtrAbstractLayout_refresh_enable, true);
            arr.recycle();
        }
    }
}
