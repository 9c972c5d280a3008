/*
 * Flow layout that measures its visible children in order and packs them into rows from left to
 * right, wrapping when the next child would overflow the padded width. onMeasure and onLayout
 * repeat the same row-breaking arithmetic, so the two must change together or children would be
 * placed in rows other than the ones measured. Each child's slot is its measured size plus its
 * margins plus the spacing stored in its own LayoutParams. Children therefore must carry this
 * class's LayoutParams, which checkLayoutParams and the generate methods ensure.
 */
package com.iqiyi.mall.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its tags out left to right, starting a new row when the next tag does not fit (the SKU
 * values of a product).
 */
public class MallTagsLayout extends ViewGroup {

    public MallTagsLayout(Context context) {
        super(context);
    }

    public MallTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the rows never wrap, so every tag goes on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Slot width includes the trailing horizontal spacing, e.g. a 50px tag with 4px
            // margins on each side and 8px spacing takes 66px.
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + lp.horizontalSpacing;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + lp.verticalSpacing;
            // Wraps only when the row already holds a tag, so a tag wider than the whole row sits
            // alone on its row instead of leaving an empty row above it.
            if (x > 0 && x + w > available) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // widest tracks the longest row, including the trailing spacing of that row's last
            // tag.
            widest = Math.max(widest, x);
        }
        // Adds the height of the last row, which the loop never closes.
        height += rowHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row breaks here use the final width; they match onMeasure's breaks as long as that width
        // equals the measured one.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + lp.horizontalSpacing;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + lp.verticalSpacing;
            if (x > 0 && x + w > available) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // Margins offset the child inside its slot, while the spacing only pushes later tags
            // right and later rows down.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        /** Room left after the tag, to its right and below its row. */
        int horizontalSpacing;
        int verticalSpacing;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setHorizontalSpacing(int spacing) {
            horizontalSpacing = spacing;
        }

        public void setVerticalSpacing(int spacing) {
            verticalSpacing = spacing;
        }
    }
}
