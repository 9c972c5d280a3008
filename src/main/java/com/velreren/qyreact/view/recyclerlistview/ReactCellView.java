/*
 * A React view group for one list cell that stores its position, view type and an optional fixed
 * height, and sizes itself from that height or, when none is set, from its first child. Its width
 * comes from the parent's measure spec. Cell layout events go out through the UI manager's event
 * dispatcher.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;

public class ReactCellView extends ReactViewGroup {

    private int viewType = 0;
    private int position = -1;
    private int cellViewHeight; //cell的高度
    private final EventDispatcher eventDispatcher;

    public ReactCellView(Context context) {
        super(context);
        eventDispatcher = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    /**
     * Measures child 0 with AT_MOST specs built from its layout params, defaulting to wrap width
     * and match height, then returns the child's current height; with no child the result is 0.
     */
    private int measureChildHeight() {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.AT_MOST);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.AT_MOST);
        child.measure(childWidthSpec, childHeightSpec);
        return child.getHeight();
    }

    public void dispatchCellEvent(int state, int position) {
        eventDispatcher.dispatchEvent(new CellLayoutEvent(getId(), state, position));
    }

    /**
     * True only for a positive height, so 0 or a negative value means the cell sizes from its
     * child.
     */
    public boolean hasCellHeight() {
        return cellViewHeight > 0;
    }

    public int getCellViewHeight() {
        return cellViewHeight;
    }

    public int getPosition() {
        return position;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // With cellViewHeight 120 the height is 120 and the child is not touched; with 0 it falls
        // back to measureChildHeight.
        int height = cellViewHeight > 0 ? cellViewHeight : measureChildHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // forceLayout marks this view so its next layout pass re-runs measure even when the specs
        // are unchanged.
        forceLayout();
    }

    public void setCellViewHeight(int viewHeight) {
        if (cellViewHeight != viewHeight) {
            this.cellViewHeight = viewHeight;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
