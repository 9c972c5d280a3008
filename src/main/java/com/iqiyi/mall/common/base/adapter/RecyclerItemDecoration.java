/*
 * Adds fixed spacing to RecyclerView items: every item gets itemSpace below it. In horizontal mode
 * each item also gets itemSpace on its left. In vertical mode itemNum acts as a column count, and
 * items starting a row get no left space. The right side stays zero in vertical mode.
 */
package com.iqiyi.mall.common.base.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView的分割线
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace;
    private int itemNum;
    private boolean isHorizontal;

    public RecyclerItemDecoration(int itemSpace, int itemNum) {
        this.itemSpace = itemSpace;
        this.itemNum = itemNum;
    }

    public RecyclerItemDecoration(int itemSpace, int itemNum, boolean isHorizontal) {
        this.itemSpace = itemSpace;
        this.itemNum = itemNum;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect to zero, so any side not set below keeps no spacing.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = itemSpace;
        if (isHorizontal) {
            outRect.left = itemSpace;
            // In horizontal mode only the item whose adapter position is itemNum - 1 also gets right
            // space, closing the trailing edge.
            if (parent.getChildAdapterPosition(view) == itemNum - 1) {
                outRect.right = itemSpace;
            }
        } else {
            // With itemNum 3, positions 0, 3 and 6 start a row and get left 0, while 1, 2 and 4
            // get itemSpace. An itemNum of 0 makes this modulo throw ArithmeticException.
            if (parent.getChildAdapterPosition(view) % itemNum == 0) {
                outRect.left = 0;
            } else {
                outRect.left = itemSpace;
            }
        }
    }

}
