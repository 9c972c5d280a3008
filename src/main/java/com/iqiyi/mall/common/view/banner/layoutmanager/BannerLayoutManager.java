/*
 * Linear layout manager that pages with a PagerSnapHelper and auto-scrolls to the next item from a
 * main-thread Handler. The timer runs only while attached to a RecyclerView, with more than one
 * real item and a positive delay. schedule() clears any pending turn before posting, so each
 * setter call or scroll-idle restarts the countdown instead of stacking turns. When a scroll
 * settles, the first visible position is reduced modulo the real count and passed to the listener
 * if it changed.
 */
package com.iqiyi.mall.common.view.banner.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal, one page at a time layout for banners whose adapter repeats its realcount items. It
 * turns the page every timeDelayed ms and reports the shown page as an index below realcount.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    public interface OnSelectedViewListener {
        void onSelectedView(View view, int position);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private RecyclerView mRecyclerView;
    private OnSelectedViewListener mListener;
    private int mRealCount;
    private long mTimeDelayed = 3000;
    private int mCurrentPosition = -1;

    private final Runnable mAutoTurn = new Runnable() {
        @Override
        public void run() {
            // Advances from the first visible item; at the last adapter position no scroll
            // happens, but the timer is still reposted.
            if (mRecyclerView != null && mRealCount > 1 && getItemCount() > 0) {
                int next = findFirstVisibleItemPosition() + 1;
                if (next < getItemCount()) {
                    mRecyclerView.smoothScrollToPosition(next);
                }
            }
            schedule();
        }
    };

    /**
     * @param orientation   0 = horizontal (the only use)
     * @param initPosition  the page shown first
     */
    public BannerLayoutManager(Context context, int orientation, int initPosition) {
        super(context, orientation == 0 ? HORIZONTAL : VERTICAL, false);
        // Stored so that settling on this same position first does not fire the listener.
        mCurrentPosition = initPosition;
    }

    public void setTimeDelayed(long timeDelayed) {
        mTimeDelayed = timeDelayed;
        schedule();
    }

    public void setRealcount(int realCount) {
        mRealCount = realCount;
        schedule();
    }

    public void setOnSelectedViewListener(OnSelectedViewListener listener) {
        mListener = listener;
    }

    private void schedule() {
        mHandler.removeCallbacks(mAutoTurn);
        if (mRecyclerView != null && mRealCount > 1 && mTimeDelayed > 0) {
            mHandler.postDelayed(mAutoTurn, mTimeDelayed);
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        // The snap helper is attached only when there is no fling listener yet, since attaching it
        // to a RecyclerView that already has one throws.
        if (view.getOnFlingListener() == null) {
            mSnapHelper.attachToRecyclerView(view);
        }
        schedule();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mHandler.removeCallbacks(mAutoTurn);
        mRecyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifySelected();
            schedule();
        } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            // A user drag cancels the pending turn; it is posted again when scrolling goes idle.
            mHandler.removeCallbacks(mAutoTurn);
        }
    }

    private void notifySelected() {
        int position = findFirstVisibleItemPosition();
        if (position < 0 || mRealCount <= 0) {
            return;
        }
        View view = findViewByPosition(position);
        if (mListener != null && position != mCurrentPosition) {
            // Reports the page within the real items, e.g. with 3 real items adapter position 7 is
            // reported as page 1.
            mListener.onSelectedView(view, position % mRealCount);
        }
        mCurrentPosition = position;
    }
}
