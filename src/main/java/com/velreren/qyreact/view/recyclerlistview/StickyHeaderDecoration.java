/*
 * Draws a separate header view pinned over the top of a list and pushes it upward when the next
 * header reaches it. On each draw it takes the first attached child, asks the callback which
 * header position covers it, and reuses or builds a single cached header view, then measures and
 * lays it out at the list's top before drawing. When the cached header changes, the old view goes
 * to ReactRecyclerView.prependCachedView, so the list must be a ReactRecyclerView.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 头部吸顶以及顶部推动
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * The one header view drawn over the list, paired with headerPosition; both change together in
     * getHeaderViewForItem.
     */
    private View headerView = null;
    private StickyHeaderAdapter callback = null;
    private int headerPosition;

    /**
     * Supplied by the list: maps an item to its header position, which the code treats as no
     * header when it is -1, creates and binds header views, and is told when the pinned header
     * changes.
     */
    public interface StickyHeaderAdapter {
        View createHeaderView(int headerPosition);
        void bindHeaderView(View view, int headerPosition);
        int getHeaderPositionForItem(int itemPosition);
        boolean isHeader(int position);
        void onHeaderPositionChanged(int headerPosition);
    }

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderAdapter callback) {
        this.callback = callback;
    }

    int getHeaderPosition() {
        return headerPosition;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        View currentHeader = null;
        // A top child with no adapter position (-1) reuses the cached header, which may still be
        // null.
        if (topChildPosition == -1) {
            currentHeader = this.headerView;
        } else {
            currentHeader = getHeaderViewForItem(topChildPosition, parent);
        }
        if (currentHeader == null) {
            return;
        }
        layoutHeader((ViewGroup) parent, currentHeader);
        // Picks the child spanning the header's bottom edge; a 100 px header and a child from 80
        // to 200 give that child.
        View childInContact = findChildAt(parent, currentHeader.getBottom());
        if (childInContact == null) {
            return;
        }
        if (callback.isHeader(parent.getChildAdapterPosition(childInContact))) {
            //下一个header即将渗透进来，推动当前header
            drawPushedHeader(canvas, currentHeader, childInContact);
        } else {
            //顶部child是header，并且处于顶部不主动绘制
            if (callback.isHeader(topChildPosition) && topChild.getTop() == 0) {
                return;
            }
            //当前header
            drawHeader(canvas, currentHeader);
        }
    }

    /**
     * 获取headerview
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = callback.getHeaderPositionForItem(itemPosition);
        if (headerPosition == -1) {
            return null;
        }
        // A new view is built when none is cached or the covering position differs from the cached
        // one.
        if (headerView == null || headerPosition != this.headerPosition) {
            View header = callback.createHeaderView(headerPosition);
            callback.bindHeaderView(header, headerPosition);
            // Runs before the field is reassigned, so the outgoing header, not the new one, goes
            // to the list's cache.
            attachHeader(parent, headerView);
            headerView = header;
            this.headerPosition = headerPosition;
            callback.onHeaderPositionChanged(headerPosition);
        } else {
            //header位置未变，重新绑定数据
            callback.bindHeaderView(headerView, headerPosition);
        }
        return headerView;
    }

    /**
     * 将旧header添加到列表缓存首部
     */
    private void attachHeader(RecyclerView parent, View header) {
        ((ReactRecyclerView)parent).prependCachedView(header);
    }

    /**
     * 绘制headerview
     */
    private void drawHeader(Canvas canvas, View currentHeader) {
        canvas.save();
        canvas.translate(0, 0);
        currentHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制推动的header
     */
    private void drawPushedHeader(Canvas canvas, View header, View headerInContact) {
        canvas.save();
        // Shifts the header up by the overlap: an incoming header at top 80 and a height of 100
        // draw it at -20, so its bottom meets the incoming header.
        canvas.translate(0, headerInContact.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * 获取bottom处于header填充位置的view
     */
    @Nullable
    private View findChildAt(RecyclerView parent, int top) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Matches the first child whose top is at or above y and whose bottom is below it, so
            // a child ending exactly at y is skipped.
            if ((child.getBottom() > top) && (child.getTop() <= top)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 测量header，布局header，header处于listview顶部内部
     */
    private void layoutHeader(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        // Only ReactCellView headers are measured here, at an exact height from the fixed value or
        // the child, and an exact width of parent width minus horizontal padding, e.g. 1080 with
        // 16 px each side gives 1048; other views keep their earlier measured size.
        if (header instanceof ReactCellView) {
            ReactCellView cellView = (ReactCellView) header;
            int cellViewHeight = cellView.getCellViewHeight();
            if (cellViewHeight <= 0) {
                cellViewHeight = measureHeaderHeight(cellView);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec
                , parent.getPaddingLeft() + parent.getPaddingRight()
                , ViewGroup.LayoutParams.MATCH_PARENT);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec
                , parent.getPaddingTop() + parent.getPaddingBottom()
                , cellViewHeight);
            cellView.measure(childWidthSpec, childHeightSpec);
        }
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Same sizing as ReactCellView's child measurement but with no null check, so the cell needs
     * at least one child; returns that child's current height.
     */
    private int measureHeaderHeight(ViewGroup cellView) {
        View child = cellView.getChildAt(0);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.AT_MOST);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.AT_MOST);
        child.measure(childWidthSpec, childHeightSpec);
        return child.getHeight();
    }
}
