/*
 * Frame that lets ViewDragHelper drag its child along one axis, away from the chosen edge, while
 * pulling back is enabled. The clamp callbacks keep the child between its rest position and one
 * full layout size away. On release, the child settles either back to 0 or fully off, depending on
 * whether it passed a third of that size. computeScroll drives that settle animation. Each
 * position change is reported to the listener, and reaching the full size finishes the hosting
 * activity.
 */
package com.iqiyi.mall.common.base;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets the user drag it off from one edge; past a third of the way the
 * activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface SwipeBackListener {
        /**
         * @param fractionAnchor drag distance / finish threshold
         * @param fractionScreen drag distance / layout size
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    /**
     * With a width of 900, the threshold is 300 pixels.
     */
    private static final float FINISH_FRACTION = 1 / 3f;

    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.LEFT;
    private boolean enablePullToBack = true;
    private SwipeBackListener listener;

    public SwipeBackLayout(Context context) {
        super(context);
        // A sensitivity of 1 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int range() {
        return horizontal() ? getWidth() : getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a move is a drag. Children keep the touch until then.
        return enablePullToBack && getChildCount() > 0 && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enablePullToBack) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // True keeps the rest of the gesture coming here so the helper can follow it.
        return true;
    }

    @Override
    public void computeScroll() {
        // The settle animation started in onViewReleased moves one step per frame. Without this
        // loop the child would stop after the first step.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured while pulling back is enabled. The edge only decides
            // direction, not where the touch starts.
            return enablePullToBack;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range of 0 on the other axis keeps the helper from taking moves along it.
            return horizontal() ? range() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : range();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // LEFT drags toward positive left, between 0 and the width. RIGHT mirrors this,
            // between minus the width and 0.
            if (dragEdge == DragEdge.LEFT) return Math.max(0, Math.min(left, range()));
            if (dragEdge == DragEdge.RIGHT) return Math.min(0, Math.max(left, -range()));
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) return Math.max(0, Math.min(top, range()));
            if (dragEdge == DragEdge.BOTTOM) return Math.min(0, Math.max(top, -range()));
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int size = range();
            // A size of 0 before layout would divide by zero, so nothing is reported then.
            if (listener != null && size > 0) {
                // With a width of 900 and left at 150, fractionScreen is about 0.167.
                // fractionAnchor is 0.167 / (1/3) = 0.5, capped at 1 once the drag passes the
                // threshold.
                float fractionScreen = Math.abs(horizontal() ? left : top) / (float) size;
                listener.onViewPositionChanged(Math.min(1f, fractionScreen / FINISH_FRACTION), fractionScreen);
            }
            // Runs when the child reaches a full size away, which a finishing settle ends at. A
            // context that is not an Activity is left open.
            if (size > 0 && Math.abs(horizontal() ? left : top) >= size && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = horizontal() ? releasedChild.getLeft() : releasedChild.getTop();
            // Only the position decides, not the fling velocity. At width 900, a release at 350
            // settles to 900, while one at 250 goes back to 0.
            boolean finish = Math.abs(offset) > range() * FINISH_FRACTION;
            int target = finish ? (offset > 0 ? range() : -range()) : 0;
            dragHelper.settleCapturedViewAt(horizontal() ? target : 0, horizontal() ? 0 : target);
            // Starts the computeScroll frames that run the settle.
            invalidate();
        }
    }
}
