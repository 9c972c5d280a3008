/*
 * Vertical LinearLayout that places a pull-down header above the first RecyclerView child it finds
 * and drives refresh and load-more through a SimpleXRefreshListener. Touch interception starts a
 * pull only when the list cannot scroll up. Each move then updates the header's pull percent and
 * state, and a release past the header height calls startRefresh. A scroll listener on the list
 * calls startLoadMore when the end is reached, and the footer is looked up on each use from the
 * list's XRecyclerBaseAdapter. mRefreshing and mLoadingMore block repeats until stopRefresh,
 * stopLoadMore or setLoadComplete clear them.
 */
package com.iqiyi.mall.common.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.view.pull2refresh.callback.IFooterCallBack;
import com.iqiyi.mall.common.view.pull2refresh.callback.IHeaderCallBack;

/**
 * Pull-to-refresh container. A pull down while its content is at the top asks the listener to
 * refresh; scrolling its list to the end asks it to load more (when load-more is on and not
 * complete). The owner ends each with stopRefresh / stopLoadMore.
 */
public class XRefreshView extends LinearLayout {

    /** Callbacks of a pull or a load; override the ones needed. */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }

        public void onRelease(float direction) {
        }

        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private View mHeaderView;
    private SimpleXRefreshListener mListener;
    private RecyclerView.OnScrollListener mScrollListener;
    private RecyclerView mRecyclerView;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mAutoLoadMore = true;
    private boolean mLoadComplete = false;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private int mPinnedTime;
    /**
     * Y of the last ACTION_DOWN seen by intercept or touch handling; every pull offset is measured
     * from it.
     */
    private float mDownY;
    /**
     * Minimum downward move, in pixels, before a pull is taken over from the list.
     */
    private final int mTouchSlop;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCustomHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // A view can have only one parent, so the header is detached from any earlier one before
        // being added as the first child.
        if (headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header starts hidden and is shown when a pull begins or startRefresh runs.
        if (headerView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) headerView).hide();
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void setOnRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /** true: everything is loaded, no more load-more until set back to false. */
    public void setLoadComplete(boolean complete) {
        // Also clears the loading flag, so the owner need not call stopLoadMore as well; the
        // footer is only told when complete is true.
        mLoadComplete = complete;
        mLoadingMore = false;
        IFooterCallBack footer = getFooter();
        if (footer != null && complete) {
            footer.onStateComplete();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh as if the user had pulled. */
    public void startRefresh() {
        // Ignored while a refresh runs or pulling is off, so the listener gets one callback pair
        // per refresh.
        if (mRefreshing || !mPullRefreshEnable) {
            return;
        }
        mRefreshing = true;
        if (mHeaderView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) mHeaderView).show();
            ((IHeaderCallBack) mHeaderView).onStateRefreshing();
        }
        if (mListener != null) {
            // Both overloads are called in turn, so a listener that overrides both refreshes
            // twice.
            mListener.onRefresh();
            mListener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        // The flag is cleared first, so touches can start a new pull at once.
        mRefreshing = false;
        if (mHeaderView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) mHeaderView).onStateFinish(true);
            ((IHeaderCallBack) mHeaderView).setRefreshTime(System.currentTimeMillis());
            ((IHeaderCallBack) mHeaderView).hide();
        }
    }

    public void stopLoadMore() {
        mLoadingMore = false;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateFinish(false);
        }
    }

    private void startLoadMore() {
        // Refused while refreshing, so refresh and load-more never overlap; mLoadComplete blocks
        // it until setLoadComplete(false).
        if (!mPullLoadEnable || mLoadComplete || mLoadingMore || mRefreshing) {
            return;
        }
        mLoadingMore = true;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            // isSilence is true whether the load was triggered by a scroll or by the list going
            // idle.
            mListener.onLoadMore(true);
        }
    }

    private IFooterCallBack getFooter() {
        // The footer is fetched from the adapter each time, so it follows setCustomLoadMoreView
        // and adapter changes; any other adapter type gives no footer.
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter) {
            View v = ((com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter<?, ?>) mRecyclerView.getAdapter()).getCustomLoadMoreView();
            if (v instanceof IFooterCallBack) {
                return (IFooterCallBack) v;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findRecyclerView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findRecyclerView();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findRecyclerView();
    }

    /**
     * Called on inflate, on attach and for each added child, so the list is found whether it comes
     * from XML or is added in code; once found it is kept.
     */
    private void findRecyclerView() {
        if (mRecyclerView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) getChildAt(i);
                // The listener is added only once, because later calls return early once
                // mRecyclerView is set.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (mScrollListener != null) {
                            mScrollListener.onScrolled(recyclerView, dx, dy);
                        }
                        // While scrolling, load-more starts only with auto load on and only on a
                        // downward scroll that shows the last item.
                        if (mAutoLoadMore && dy > 0 && isAtEnd(recyclerView)) {
                            startLoadMore();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (mScrollListener != null) {
                            mScrollListener.onScrollStateChanged(recyclerView, newState);
                        }
                        // When scrolling stops at the end, load-more starts even with auto load
                        // off.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd(recyclerView)) {
                            startLoadMore();
                        }
                    }
                });
                return;
            }
        }
    }

    private static boolean isAtEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Without a LinearLayoutManager or with an empty adapter, the end means the list cannot
        // scroll further down.
        if (!(lm instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
            return !recyclerView.canScrollVertically(1);
        }
        // The count includes the footer, e.g. 20 items plus a footer make 21, so the end is
        // reached once position 20 is visible.
        return ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    private boolean contentAtTop() {
        // With no list the content counts as at the top, so a pull always works.
        return mRecyclerView == null || !mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while refreshing, so the list keeps scrolling normally during a refresh.
        if (!isEnabled() || !mPullRefreshEnable || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded here because once a move is intercepted, onTouchEvent
                // never saw this DOWN.
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only a downward move larger than the touch slop, and only when the
                // list is already at its top; upward moves stay with the list.
                return ev.getY() - mDownY > mTouchSlop && contentAtTop();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !mPullRefreshEnable || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        IHeaderCallBack header = mHeaderView instanceof IHeaderCallBack ? (IHeaderCallBack) mHeaderView : null;
        // A missing header or a zero height is treated as 1px to keep the percentage finite; any
        // pull of at least 1px then counts as ready.
        int headerHeight = header == null || header.getHeaderHeight() <= 0 ? 1 : header.getHeaderHeight();
        // Offset runs from the stored down Y, e.g. a 150px pull on a 100px header gives a percent
        // of 1.5 and the ready state.
        float offset = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (header != null) {
                    header.show();
                    // Both the offsetY and deltaY arguments receive the total offset.
                    header.onHeaderMove(offset / headerHeight, (int) offset, (int) offset);
                    if (offset >= headerHeight) {
                        header.onStateReady();
                    } else {
                        header.onStateNormal();
                    }
                }
                if (mListener != null) {
                    mListener.onHeaderMove(offset / headerHeight, (int) offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onRelease(offset);
                }
                // A release at or past the header height refreshes, e.g. releasing at 80px on a
                // 100px header only hides the header.
                if (offset >= headerHeight) {
                    startRefresh();
                } else if (header != null) {
                    header.hide();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel hides the header unless a refresh has already begun.
                if (header != null && !mRefreshing) {
                    header.hide();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
