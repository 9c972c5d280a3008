/*
 * Adds page-style events on top of a LinearLayoutManager. A PagerSnapHelper makes scrolling settle
 * on one item. A child-attach listener reports the first page laid out and each page that leaves
 * the window. Scroll-state changes report the page that settles. The last scroll step, kept in
 * drift, decides whether a released page counts as heading to the next one. lastPosition keeps
 * onPageSelected from firing twice for the same page. The listener is registered in
 * onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.iqiyi.mall.fanfan.ui.customviews.rv_layout_manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that shows one full page at a time (snapping) and tells its listener when the
 * first page is laid out, when a page is left and when a page settles.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    public interface OnViewPagerListener {
        void onInitComplete();

        void onPageRelease(boolean isNext, int position);

        void onPageSelected(int position, boolean isBottom);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    /**
     * -1 until the first page attaches; after that it is 0, then the position of each page
     * reported as selected.
     */
    private int lastPosition = -1;
    /**
     * The latest scroll step along the layout axis; zero or positive counts as moving toward the
     * next page, so before any scroll a release counts as next.
     */
    private int drift;
    private RecyclerView.OnChildAttachStateChangeListener childListener;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attached only when the RecyclerView has no fling listener yet, because PagerSnapHelper
        // refuses to attach to one that already has one.
        if (view.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(view);
        }
        childListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Fires once: only when the first child attaches while lastPosition is still -1,
                // as on the first layout of the list.
                if (listener != null && getChildCount() == 1 && lastPosition < 0) {
                    lastPosition = 0;
                    listener.onInitComplete();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (listener != null) {
                    listener.onPageRelease(drift >= 0, getPosition(child));
                }
            }
        };
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (childListener != null) {
            view.removeOnChildAttachStateChangeListener(childListener);
            childListener = null;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reported only when scrolling stops, and only if the snapped page differs from the last
        // one reported; for example, a drag that springs back to the same page reports nothing.
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            View snap = snapHelper.findSnapView(this);
            if (snap != null) {
                int position = getPosition(snap);
                if (position != lastPosition) {
                    lastPosition = position;
                    // isBottom is true for the last adapter item; for example, position 9 when
                    // there are 10 items.
                    listener.onPageSelected(position, position == getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stored before the scroll runs, so pages detached during this scroll see its direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
