/*
 * Hosts a vertical scroll container with an optional header above it and footer below it, shown by
 * scrolling this layout itself: negative scrollY exposes the header, positive scrollY the footer.
 * onInterceptTouchEvent decides when a drag belongs to the layout. onTouchEvent then moves it with
 * damping and walks one PullState shared by header and footer. On release it either settles at the
 * header or footer height and fires the listener, or animates back to zero. Animated moves run
 * through the Scroller, advanced by computeScroll, and each scroll change is reported to React
 * Native as a scroll event.
 */
package com.velreren.qyreact.view.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.OnScrollDispatchHelper;
import com.facebook.react.views.scroll.ScrollEvent;
import com.facebook.react.views.scroll.ScrollEventType;
import com.facebook.react.views.view.ReactViewGroup;

public class PullToRefreshLayout extends ReactViewGroup {

    /**
     * Tracks the last dispatched offset and the fling velocity; onScrollChanged sends an event
     * only when the helper accepts the new position.
     */
    private final OnScrollDispatchHelper scrollDispatchHelper = new OnScrollDispatchHelper();

    /**
     * Content container whose own scroll position decides whether a pull may start; set by
     * onFinishInflate or setScrollableView.
     */
    private ViewGroup scrollableView;
    /**
     * Nearest enclosing ScrollView or NestedScrollView, looked up on every layout; when present it
     * must also be at its top or bottom before a pull starts.
     */
    private ViewGroup parentScrollView;

    /**
     * Laid out above the content and exposed by negative scroll; it is placed only if it is also a
     * ViewGroup.
     */
    private PullToRefreshHeader headerView;
    /**
     * Laid out below the content and exposed by positive scroll; set only through setFooterView.
     */
    private PullToRefreshHeader footerView;
    /**
     * One state for whichever of header or footer is active; while it is REFRESHING, drag moves do
     * not change it until completeRefresh.
     */
    private PullState pullState = PullState.PULL_TO_REFRESH;
    private OnRefreshListener refreshListener;

    private int touchSlop;
    private Scroller scroller;

    /**
     * Y of the previous touch event, so each move scrolls by the increment since then.
     */
    private int lastY;
    /**
     * Y at ACTION_DOWN; interception compares the total travel from here against touchSlop.
     */
    private int downY;
    /**
     * Measured header height, refreshed in layoutChildren; used as the pull threshold and resting
     * offset unless refreshingHeaderHeight is positive.
     */
    private int headerHeight = 0;
    /**
     * Measured footer height: how far past the content bottom a push must go to arm loading more,
     * and the resting offset while it runs.
     */
    private int footerHeight = 0;
    /**
     * Pixel offset added to both header edges, shifting the header down.
     */
    private int headerTop = 0;
    /**
     * When positive, replaces headerHeight as the release threshold and the refresh resting
     * offset.
     */
    private int refreshingHeaderHeight = 0;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * A scrollY of zero or less means the header side is active, otherwise the footer; either way
     * the layout returns to zero after a short delay.
     */
    public void finishRefresh() {
        if (getScrollY() <= 0) {
            completeRefresh(headerView);
        } else {
            completeRefresh(footerView);
        }
    }

    /**
     * Animates the header to its refreshing offset and reports a "refresh" action, as a pull and
     * release would.
     */
    public void startRefresh() {
        beginRefresh(headerView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 2) {
            throw new RuntimeException("can only contains 2 children");
        }

        if (getChildCount() < 1) {
            throw new RuntimeException("there are no children in PullToRefreshLayout");
        } else if (getChildCount() == 1) {
            View scrollableView = getChildAt(0);
            if (scrollableView instanceof ScrollView || scrollableView instanceof NestedScrollView) {
                this.scrollableView = (ViewGroup) scrollableView;
            } else {
                throw new UnsupportedOperationException(
                        "ScrollableView is not a ScrollView/NestedScrollView so can't addView");
            }
        } else if (getChildCount() == 2) {
            View headerView = getChildAt(0);
            View scrollableView = getChildAt(1);

            if (headerView instanceof PullToRefreshHeader) {
                this.headerView = ((PullToRefreshHeader) headerView);
            } else {
                throw new UnsupportedOperationException("Header View must implement IPullToRefresh");
            }

            if (scrollableView instanceof ScrollView || scrollableView instanceof NestedScrollView) {
                this.scrollableView = (ViewGroup) scrollableView;
            } else {
                throw new UnsupportedOperationException(
                        "ScrollableView is not a ScrollView/NestedScrollView so can't addView");
            }
        }
    }

    /**
     * Claims the gesture from the content when a header pull or footer push longer than touchSlop
     * starts at the matching edge; requestDisallowInterceptTouchEvent then stops ancestors, such
     * as an enclosing scroll view, from taking it back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the header is partly shown, every event goes to onTouchEvent so the drag keeps
        // moving the header.
        if (getScrollY() < 0) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                this.lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) ev.getY();
                int diffToDown = currentY - downY;
                this.lastY = currentY;

                // Downward drag, e.g. touchSlop 16 and the finger 20px below downY while the
                // content is at its top.
                if (headerView != null && isAtTop() && diffToDown > touchSlop) {
                    ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    return true;
                }

                // Upward drag past touchSlop while the content, and any parent scroll view, sit at
                // their bottom.
                if (footerView != null && canLoadMore() && (diffToDown < -touchSlop)) {
                    ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    return true;
                }
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断当前能否继续加载更多
     */
    private boolean canLoadMore() {
        // Null or RecyclerView content always yields false, so loading more works only with
        // ScrollView-style content that has reached its end.
        if (scrollableView != null && !(scrollableView instanceof RecyclerView)) {
            if (!isAtBottom(scrollableView)) {
                return false;
            }

            if (parentScrollView != null && !isAtBottom(parentScrollView)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * 判断ScrollView/NestedScrollView是否滚动到底部
     */
    private boolean isAtBottom(ViewGroup scrollView) {
        // A null view is never at the bottom; a view with no children always is.
        if (scrollView == null) {
            return false;
        }

        int childCount = scrollView.getChildCount();
        if (childCount == 0) {
            return true;
        }

        View lastChild = scrollView.getChildAt(childCount - 1);
        // Visible window bottom minus last child bottom; e.g. height 800, scrollY 1200 and child
        // bottom 2000 give 0, which counts as at the bottom.
        int diff = ((scrollView.getHeight() + scrollView.getScrollY()) - lastChild.getBottom());

        if (diff >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Header and footer go outside the visible bounds, the content fills the view, and the
     * enclosing scroll view is searched again on every pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(0, 0, right - left, bottom - top);
        if (scrollableView != null) {
            scrollableView.layout(0, 0, right - left, bottom - top);
        }
        findParentScrollView();
    }

    /**
     * Forwards this layout's own scroll offset, which is negative while the header shows, to React
     * Native as a SCROLL event.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollDispatchHelper.onScrollChanged(l, t)) {
            ViewGroup contentView = scrollableView;
            if (contentView == null || headerView == null) {
                return;
            }
            int contentWidth = contentView.getWidth();
            // The reported content height adds the header's height to the content's; with no
            // header or no content, no event is sent.
            int contentHeight = contentView.getHeight() + ((View) headerView).getHeight();
            ((ReactContext) getContext()).getNativeModule(
                    UIManagerModule.class)
                    .getEventDispatcher().dispatchEvent(
                    ScrollEvent.obtain(
                            getId(),
                            ScrollEventType.SCROLL,
                            getScrollX(),
                            getScrollY(),
                            scrollDispatchHelper.getXFlingVelocity(),
                            scrollDispatchHelper.getYFlingVelocity(),
                            contentWidth,
                            contentHeight,
                            getWidth(),
                            getHeight()));
        }
    }


    /**
     * Consumes every event it receives. Moves are damped to 0.8 of the finger travel, and
     * ACTION_UP picks the resting place from pullState.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Effective header height used for both the threshold and the resting offset during this
        // gesture.
        int headerHeight = this.refreshingHeaderHeight > 0 ? this.refreshingHeaderHeight : this.headerHeight;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                lastY = downY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Finger movement since the last event; positive when the finger moves down.
                int scrollAmount = (int) (ev.getY() - lastY);

                if (isAtTop() && getScrollY() <= 0) {
                    // Pulled past the header, e.g. scrollY -130 with header 120, arms a release;
                    // any shorter pull stays in the pull state.
                    if (getScrollY() < 0 && Math.abs(getScrollY()) > headerHeight) {
                        if (pullState != PullState.REFRESHING) {
                            updateHeaderState(headerView, PullState.RELEASE_TO_REFRESH);
                        }
                    } else {
                        if (pullState != PullState.REFRESHING) {
                            updateHeaderState(headerView, PullState.PULL_TO_REFRESH);
                        }
                    }

                    if (headerView != null) {
                        headerView.onPull(-getScrollY());
                    }

                    // A 50px finger move down gives scrollBy -40; scrollWithBounds keeps scrollY
                    // from turning positive on this side.
                    scrollWithBounds((int) (-scrollAmount * 0.8));
                }

                if (canLoadMore() && getScrollY() >= 0) {
                    int contentHeight = scrollableView.getBottom();

                    // How far the view bottom has moved past the content bottom; since onLayout
                    // sizes the content to this view, this equals scrollY, and exceeding
                    // footerHeight arms loading more.
                    if (getScrollY() + getHeight() - contentHeight > footerHeight) {
                        if (pullState != PullState.REFRESHING) {
                            updateHeaderState(footerView, PullState.RELEASE_TO_REFRESH);
                        }
                    } else {
                        if (pullState != PullState.REFRESHING) {
                            updateHeaderState(footerView, PullState.PULL_TO_REFRESH);
                        }
                    }

                    // The footer side has no clamp; an upward drag gives a positive scroll of 0.8
                    // of the finger travel.
                    scrollVertically((int) (-scrollAmount * 0.8));
                }

                lastY = (int) ev.getY();

                return true;
            case MotionEvent.ACTION_UP:
                int scrollY = getScrollY();

                switch (pullState) {
                    case REFRESHING:
                        // 正在刷新时如果松手, 则滚动到刷新状态
                        if (scrollY < 0) {
                            // Returns to the resting offset even if dragged during a refresh:
                            // scrollY -130 and header 120 give dy 10, ending at -120.
                            smoothScrollBy(-getScrollY() - headerHeight);
                        } else if (scrollY + getHeight() > scrollableView.getBottom()) {
                            // Ends at content bottom plus footerHeight minus view height, the
                            // footer's resting offset.
                            smoothScrollBy(scrollableView.getBottom() + footerHeight - getHeight() - getScrollY());
                        }
                        break;
                    case RELEASE_TO_REFRESH:
                        // 如果下拉状态是释放状态, 则滚动到刷新状态
                        if (scrollY < 0) {
                            // 更新为滚动到刷新状态
                            smoothScrollBy(-getScrollY() - headerHeight);
                            // The listener fires as the settle animation starts, before the header
                            // switches to REFRESHING.
                            if (refreshListener != null) {
                                refreshListener.onRefresh("refresh");
                            }
                            updateHeaderState(headerView, PullState.REFRESHING);
                        } else if (scrollY + getHeight() > scrollableView.getBottom()) {
                            smoothScrollBy(scrollableView.getBottom() + footerHeight - getHeight() - getScrollY());
                            if (refreshListener != null) {
                                refreshListener.onRefresh("loadMore");
                            }
                            updateHeaderState(footerView, PullState.REFRESHING);
                        }
                        break;
                    case PULL_TO_REFRESH:
                    // Not armed, or already finished: animate back to zero so that header and
                    // footer hide.
                    case REFRESH_FINISH:
                        // 如果下拉状态是下拉状态或刷新完毕状态, 则滚动回原位
                        restoreToTop();
                        break;
                }

            default:


                break;
        }

        return true;
    }

    public void setFooterView(PullToRefreshHeader footerView) {
        this.footerView = footerView;
    }

    /**
     * Header placement depends on headerTop, so a new layout is requested only when the value
     * actually changes.
     */
    public void setHeaderTop(int headerTop) {
        if (this.headerTop != headerTop) {
            this.headerTop = headerTop;
            requestLayout();
        }
    }

    public void setHeaderView(PullToRefreshHeader headerView) {
        this.headerView = headerView;
    }

    /**
     * 添加刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Does not request layout; it takes effect at the next threshold check or settle computation.
     */
    public void setRefreshingHeaderHeight(int height) {
        this.refreshingHeaderHeight = height;
    }

    /**
     * 设置可滚动的View
     */
    public void setScrollableView(ViewGroup scrollableView) {
        this.scrollableView = scrollableView;
    }

    /**
     * 垂直滚动,正值表示向上滚动,负值表示向下滚动
     */
    private void scrollVertically(int scrollAmount) {
        // Unlike scrollWithBounds, applies the amount with no clamp.
        scrollBy(0, scrollAmount);
    }

    /**
     * 结束刷新, 稍后滚动回原位
     */
    public void completeRefresh(PullToRefreshHeader headerView) {
        // The header receives onRefreshFinish first, then the animation back to zero starts 100ms
        // later.
        updateHeaderState(headerView, PullState.REFRESH_FINISH);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreToTop();
            }
        }, 100);
    }

    private void init(Context context) {
        // Slop is the platform's minimum drag distance for a gesture; the Scroller decelerates
        // every settle animation.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * Zero for null or non-ViewGroup views, which are also never laid out; it is the last measured
     * height, so it stays zero before the first measure.
     */
    private int measuredHeightOf(PullToRefreshHeader view) {
        if (view == null) {
            return 0;
        }

        if (view instanceof ViewGroup) {
            return ((ViewGroup) view).getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * 开始刷新
     */
    public void beginRefresh(final PullToRefreshHeader headerView) {
        // 内容未在顶部时先滚回顶部
        if (!isAtTop() && scrollableView != null) {
            scrollableView.scrollTo(0, 0);
        }

        // A call while already refreshing does nothing.
        if (pullState != PullState.REFRESHING) {
            final int currentHeaderHeight = refreshingHeaderHeight > 0 ? refreshingHeaderHeight : headerHeight;
            // Posting defers the animation and the listener call to a later UI pass, while the
            // height is captured now; the header reaches REFRESHING only when a listener is set.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollBy(-getScrollY() - currentHeaderHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh("refresh");
                        updateHeaderState(headerView, PullState.REFRESHING);
                    }
                }
            });
        }
    }

    /**
     * Keeps the header-side drag within scrollY of zero or less: a step that would cross zero,
     * e.g. -10 plus 20, snaps to 0 instead.
     */
    private void scrollWithBounds(int scrollAmount) {
        if (getScrollY() <= 0 && getScrollY() + scrollAmount <= 0) {
            scrollBy(0, scrollAmount);
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * Walks up the ancestors to the first vertical scroll view and clears the field if none
     * exists; reaching a HorizontalScrollView first leaves the field as it was.
     */
    private void findParentScrollView() {
        ViewParent parent = this.getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                parentScrollView = (ScrollView) parent;
                return;
            }
            if (parent instanceof NestedScrollView) {
                parentScrollView = (NestedScrollView) parent;
                return;
            }
            if (parent instanceof HorizontalScrollView) {
                return;
            }

            parent = parent.getParent();
        }

        parentScrollView = null;
    }

    /**
     * A RecyclerView counts only with a LinearLayoutManager whose first visible item is position 0
     * and whose top is not cut off; other content needs scrollY of zero or less, with any parent
     * scroll view also at zero or less. Null content is never at the top.
     */
    private boolean isAtTop() {
        if (scrollableView != null) {
            if (scrollableView instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) scrollableView).getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    View firstVisibleChild = scrollableView.getChildAt(0);
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0 && firstVisibleChild != null &&
                            firstVisibleChild.getTop() >= 0) {
                        return true;
                    }
                }
            } else if (scrollableView.getScrollY() <= 0) {
                if (parentScrollView == null || parentScrollView.getScrollY() <= 0) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Refreshes both measured heights on every call; the header spans headerTop-headerHeight to
     * headerTop, e.g. -120 to 0 for height 120 and headerTop 0, just above the view, and the
     * footer starts at the view's bottom b.
     */
    void layoutChildren(int l, int t, int r, int b) {
        headerHeight = measuredHeightOf(headerView);

        if (headerView != null && headerView instanceof ViewGroup) {
            ((ViewGroup) headerView).layout(l, -headerHeight + headerTop, r, t + headerTop);
        }

        footerHeight = measuredHeightOf(footerView);
        if (footerView != null && footerView instanceof ViewGroup) {
            ((ViewGroup) footerView).layout(l, b, r, b + footerHeight);
        }
    }

    /**
     * 平滑滚动
     */
    private void smoothScrollBy(int dy) {
        // Animates for 300ms from the current scrollY by dy; invalidating starts the computeScroll
        // frames.
        scroller.startScroll(0, getScrollY(), 0, dy, 300);
        postInvalidate();
        // ReactPullToRefreshLayout overrides requestLayout to follow it with a manual relayout.
        requestLayout();
    }

    private void restoreToTop() {
        smoothScrollBy(-getScrollY());
    }

    private void updateHeaderState(PullToRefreshHeader headerView, PullState pullState) {
        // The state is stored even when the view is null, so the gesture logic still advances
        // without a header or footer; each state maps to exactly one callback.
        this.pullState = pullState;

        if (headerView == null) {
            return;
        }

        switch (pullState) {
            case PULL_TO_REFRESH:
                headerView.onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                headerView.onRelease();
                break;
            case REFRESHING:
                headerView.onRefreshing();
                break;
            case REFRESH_FINISH:
                headerView.onRefreshFinish();
                break;
        }
    }

    /**
     * RELEASE_TO_REFRESH is set while dragged past the threshold, and REFRESHING holds until
     * completeRefresh; on release, REFRESH_FINISH returns to zero just as PULL_TO_REFRESH does.
     */
    private enum PullState {
        REFRESHING, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESH_FINISH
    }

    /**
     * Receives "refresh" for header refreshes and "loadMore" for footer ones.
     */
    public interface OnRefreshListener {
        void onRefresh(String action);
    }

}
