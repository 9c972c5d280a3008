/*
 * Lays out children left to right, starting a new line whenever the next child would not fit
 * inside the horizontal padding, and stacks the lines downward. onMeasure runs the wrapping
 * arithmetic to size the view. onLayout repeats it to group visible children into lines, records
 * each line's views, width and height, and positions every line by the gravity attribute. An
 * optional line limit from setMaxLines stops both passes after that many lines, and a one-shot
 * callback is told during layout whether the limit was reached.
 */
package org.velreren.basecore.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.velreren.widget.R;

/**
 * An helper layout allows multi-lines layout
 */
@Keep
public class FlowLayout extends ViewGroup {

    private static final int CENTER = 0;
    private static final int LEFT = -1;
    private static final int RIGHT = 1;

    private static final String TAG = "FlowLayout";

    /**
     * Parallel per-line lists rebuilt by each onLayout: entry i of mAllViews, mLineHeight and
     * mLineWidth describe the same line, with widths and heights including margins.
     */
    protected List<List<View>> mAllViews = new ArrayList<>();
    protected List<Integer> mLineHeight = new ArrayList<>();
    protected List<Integer> mLineWidth = new ArrayList<>();

    /**
     * Working list for the line being filled; once a line is stored, onLayout swaps in a new list
     * instead of clearing this one, because the stored entry is this same object.
     */
    private List<View> lineViews = new ArrayList<>();
    /**
     * Read from flow_gravity with -1 (LEFT) as default; 0 centers each line and 1 aligns it right.
     */
    private int mGravity;
    /**
     * When false, the wrap test in onLayout leaves out the child's right margin, so a child can
     * stay on a line even if that margin passes the edge; onMeasure always counts both margins.
     */
    private boolean isIncludeRightMargin;
    /**
     * -1 means no line limit.
     */
    private int mMaxLine = -1;
    /**
     * Invoked at most once, by the next onLayout, then cleared.
     */
    private HideCallback mCallback;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mGravity = a.getInt(R.styleable.TagFlowLayout_flow_gravity, -1);
        isIncludeRightMargin = a.getBoolean(R.styleable.TagFlowLayout_isIncludeRightMargin, true);
        a.recycle();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Counts only the children placed during the last onLayout, so GONE children and those cut by
     * the line limit are excluded.
     */
    public int getVisibleItemCount() {
        int visibleCount = 0;
        for (List<View> views : mAllViews) {
            visibleCount += views.size();
        }
        return visibleCount;
    }

    /**
     * Works like the default measureChild, except that the child's margins are also subtracted
     * from the space it may use, so a MATCH_PARENT child leaves room for them.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final LayoutParams lp = child.getLayoutParams();

        if (lp instanceof MarginLayoutParams) {
            final MarginLayoutParams marginLp = (MarginLayoutParams) lp;
            final int horizontalMargin = marginLp.leftMargin + marginLp.rightMargin;
            final int verticalMargin = marginLp.topMargin + marginLp.bottomMargin;
            child.measure(getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + horizontalMargin, lp.width),
                    getChildMeasureSpec(parentHeightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + verticalMargin, lp.height));
        } else {
            child.measure(getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(parentHeightMeasureSpec,
                            getPaddingTop() + getPaddingBottom(), lp.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Line data is rebuilt from scratch on each layout pass.
        mAllViews.clear();
        mLineHeight.clear();
        mLineWidth.clear();
        lineViews.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wraps when the child would overrun the width inside the padding. Example: inner
            // width 280, a line already 200 wide, and a child 70 wide with margins 5 and 10. The
            // test sees 285 and wraps, but sees only 275 and keeps the child when
            // isIncludeRightMargin is false.
            if (childWidth + lineWidth + lp.leftMargin
                    + (isIncludeRightMargin ? lp.rightMargin : 0) >
                    width - getPaddingLeft() - getPaddingRight()) {
                mLineHeight.add(lineHeight);

                mAllViews.add(lineViews);
                mLineWidth.add(lineWidth);

                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }
            // Once mMaxLine lines are stored, the child that started the next line and every later
            // child are skipped in this pass.
            if(mMaxLine > -1 && mAllViews.size() >= mMaxLine){
                // 大于最大行数之后不再初始化
                break;
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        // 超出
        if (mMaxLine != -1 && mAllViews.size() >= mMaxLine) {
            // The limit was reached, so the partly filled line is dropped and the callback is told
            // items were hidden.
            if (mCallback != null) {
                mCallback.callback(this, true);
                mCallback = null;
            }
        } else {
            // The loop never closes the last line, so it is stored here before the callback
            // receives false.
            mLineHeight.add(lineHeight);
            mLineWidth.add(lineWidth);
            mAllViews.add(lineViews);
            if (mCallback != null) {
                mCallback.callback(this, false);
                mCallback = null;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = mAllViews.size();

        for (int i = 0; i < lineNum; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            lineWidth = mLineWidth.get(i);
            switch (mGravity) {
                case LEFT:
                    left = getPaddingLeft();
                    break;
                case RIGHT:
                    left = width - getPaddingRight() - lineWidth;
                    break;
                case CENTER:
                    left = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
            }

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // Each line is as tall as its tallest child plus vertical margins.
            top += lineHeight;
        }
    }

    /**
     * Repeats the wrapping of onLayout to find the widest line and the sum of line heights; both
     * margins always count here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;

        int width = 0;
        int height = 0;

        int cCount = getChildCount();

        int lineNum = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close the final line, because the close at the
                // end of the loop is skipped for it.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginLp =
                        (MarginLayoutParams) child.getLayoutParams();
                childWidth += marginLp.leftMargin + marginLp.rightMargin;
                childHeight += marginLp.topMargin + marginLp.bottomMargin;
            }

            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                lineNum++;
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
                // lineNum counts finished lines. With mMaxLine 2, the second wrap stops the loop
                // after two line heights are added, matching the two lines onLayout keeps.
                if (mMaxLine > -1 && lineNum >= mMaxLine) {
                    // 到达最大行数也会 添加高度
                    break;
                }
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child closes the final line, including one it has just started by wrapping.
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }

        }

        // EXACTLY uses the given size; any other mode uses the content size plus padding.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft()
                        + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop()
                        + getPaddingBottom());

    }

    /**
     * Takes effect on the next measure and layout pass; the callback is held until that onLayout
     * runs.
     */
    public void setMaxLines(int maxLines, HideCallback callback) {
        mMaxLine = maxLines;
        mCallback = callback;
    }

    @Keep
    public interface HideCallback{
        void callback(FlowLayout flowLayout, boolean hasShow);
    }
}
