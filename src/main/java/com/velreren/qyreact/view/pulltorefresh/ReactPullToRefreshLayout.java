/*
 * Adapts the pull layout to children added by React Native: addView gives each child a content,
 * header or footer role by its index. Intercepted gestures are reported to React Native so that JS
 * touch handling stops. Each layout request is followed by a posted manual measure and layout at
 * the current size.
 */
package com.velreren.qyreact.view.pulltorefresh;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.NativeGestureUtil;

import java.lang.ref.WeakReference;

public class ReactPullToRefreshLayout extends PullToRefreshLayout {

    private Runnable relayoutTask;

    public ReactPullToRefreshLayout(ReactContext context) {
        super(context);
    }

    /**
     * The count is checked after the child is attached, so a fourth child is added before the
     * exception. Index 0 takes content or a header, index 1 content or a footer, and index 2 only
     * a footer; a non-matching child at index 2 is kept without a role.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (getChildCount() > 3) {
            throw new UnsupportedOperationException("can only contains 3 children");
        }

        if (index == 0) {
            if (child instanceof ScrollView || child instanceof NestedScrollView || child instanceof RecyclerView
                    || child instanceof PullToRefreshHeader) {
                // Overscroll mode is set to never, so the ScrollView draws no edge effect of its
                // own at its ends.
                if (child instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) child;
                    scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
                    setScrollableView(scrollView);
                }

                if (child instanceof NestedScrollView) {
                    setScrollableView((NestedScrollView) child);
                }

                if (child instanceof RecyclerView) {
                    setScrollableView((RecyclerView) child);
                }

                if (child instanceof PullToRefreshHeader) {
                    setHeaderView((PullToRefreshHeader) child);
                }
            } else {
                throw new UnsupportedOperationException("Header View must implement IPullToRefresh");
            }
        }

        if (index == 1) {
            if (child instanceof ScrollView || child instanceof NestedScrollView || child instanceof RecyclerView
                    || child instanceof PullToRefreshHeader) {
                if (child instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) child;
                    scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
                    setScrollableView(scrollView);
                }

                if (child instanceof NestedScrollView) {
                    setScrollableView((NestedScrollView) child);
                }

                if (child instanceof RecyclerView) {
                    setScrollableView((RecyclerView) child);
                }

                if (child instanceof PullToRefreshHeader) {
                    // At this index a header-implementing child becomes the footer, not the
                    // header.
                    setFooterView((PullToRefreshHeader) child);
                }
            } else {
                throw new UnsupportedOperationException("ScrollableView is not a ScrollView so can't addView");
            }
        }

        if (index == 2) {
            if (child instanceof PullToRefreshHeader) {
                setFooterView((PullToRefreshHeader) child);
            }
        }
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
    }

    /**
     * When the base class claims the gesture, React Native is told a native gesture started, so
     * the JS responder gives up the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.onInterceptTouchEvent(ev)) {
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            return true;
        }
        return false;
    }

    /**
     * Reuses one runnable, but each call posts it again, so several requests in one frame queue
     * several relayouts.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (relayoutTask == null) {
            relayoutTask = new RelayoutRunnable(this);
        }
        post(relayoutTask);
    }

    /**
     * Holds the view weakly so a queued task does not keep the view alive; once the view is gone
     * the task does nothing.
     */
    private static class RelayoutRunnable implements Runnable {


        WeakReference<ReactPullToRefreshLayout> viewRef;

        public RelayoutRunnable(ReactPullToRefreshLayout view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                ReactPullToRefreshLayout refreshLayout = viewRef.get();
                // Measures exactly at the current size and lays out in place, then places header
                // and footer again, since their bounds depend on headerTop and their measured
                // heights.
                refreshLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(refreshLayout.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(refreshLayout.getHeight(), View.MeasureSpec.EXACTLY)
                        );
                refreshLayout.layout(refreshLayout.getLeft(), refreshLayout.getTop(),
                        refreshLayout.getRight(), refreshLayout.getBottom());
                refreshLayout.layoutChildren(
                        0, 0,
                        refreshLayout.getWidth(), refreshLayout.getHeight());
            }
        }
    }

}
