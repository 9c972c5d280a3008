/*
 * Draws a vertical letter index beside a list. Each string in mIndexDatas gets an equal slice of
 * height between the padding and a margin at the top and bottom. Touching or dragging over a slice
 * highlights it and scrolls the linked LinearLayoutManager to the first region whose pinyin starts
 * with that letter. setmSourceDatas supplies the regions, the custom entries at their start, and
 * the letters, while onSizeChanged supplies the size; both recompute mGapHeight, which onDraw and
 * onTouchEvent share. The listener installed in init also shows the touched letter in an optional
 * TextView and hides it when the gesture ends.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.ArrayList;
import java.util.List;

@Keep
public class IndexBar extends View {
    /**
     * IndexBar索引文字集合
     */
    private List<String> mIndexDatas;
    /**
     * 绘制时的画笔
     */
    private Paint mPaint;
    /**
     * 当用户按下或移动时，显示他所在索引index的TextView
     */
    private TextView mPressedShowTextView;
    /**
     * 列表的LayoutManager
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * init installs the built-in handler. Replacing it through the setter drops the scrolling and
     * letter-popup behaviour.
     */
    private onIndexPressedListener mOnIndexPressedListener;
    /**
     * 全量数据
     */
    private List<Region> mSourceDatas;
    /**
     * 自定义数据
     */
    private List<Region> mCustomDatas;
    /**
     * 当前View的宽和高
     */
    private int mWidth, mHeight;
    /**
     * 每个indexText的高度
     */
    private int mGapHeight;
    /**
     * IndexBar的Touch的位置索引值
     */
    private int position = -1;
    /**
     * Space above and below the letters: 150dp by default, or 20dp after setIsLite(true). Drawing,
     * touch mapping and computeGapHeight all offset by it.
     */
    private int mIndexbarMargin;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 计算每个IndexText的高度
     */
    private void computeGapHeight() {
        // Callers check that mIndexDatas is non-empty first. Example: height 1000px, no padding,
        // margin 150px and 26 letters give (1000 - 300) / 26 = 26. Integer division drops the
        // remainder, so a few pixels may stay unused at the bottom.
        mGapHeight = (mHeight - getPaddingTop() - getPaddingBottom() - mIndexbarMargin * 2) / mIndexDatas.size();//减去上下padding和上下margin后，按索引个数均分的高度
    }

    /**
     * 由于数据源是已经排好序的，因此通过传入的索引TextString，可以查找源数据，并且能很快定位到索引所对应的position
     */
    private int getPosByTag(String text) {

        if (mSourceDatas == null || mSourceDatas.isEmpty()
                || TextUtils.isEmpty(text))
            return -1;

        // Positions below mCustomDatas.size() are never searched, so custom entries can't be
        // scroll targets.
        if (mCustomDatas.size() >= mSourceDatas.size()) {
            return -1;
        } else {
            // The search starts at the first entry after the custom entries, at index
            // mCustomDatas.size(). Each sortKey compared must be non-empty, or
            // substring(0, 1) throws.
            for (int j = mCustomDatas.size(); j < mSourceDatas.size(); j++) {
                // Only the first character of pinyin is compared, case-sensitively, and the first
                // match in list order wins.
                if (text.equals(mSourceDatas.get(j).pinyin.substring(0, 1))) {//相同开头的词即匹配成功，用处确定出
                    return j;
                }
            }
            return -1;
        }
    }

    /**
     * Reused by onMeasure for every getTextBounds call instead of allocating a Rect per letter.
     */
    Rect indexBounds = new Rect();


    private void init(Context context) {
        // The 12dp text size and 150dp margin are converted to pixels for the current display
        // density.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mIndexbarMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        mIndexDatas = new ArrayList<>();

        //抗锯齿
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(size);

        LightColors colors = ThemeManager.getInstance().getColors();
        int initTextColor = StringUtils2.parseColorOrZero(colors.hintTextColor);
        mPaint.setColor(initTextColor);//index初始字体颜色

        setmOnIndexPressedListener(new onIndexPressedListener() {
            @Override
            public void onIndexPressed(int index, String text) {
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.VISIBLE);//显示当前触点对应的索引View
                    mPressedShowTextView.setText(text);
                }
                if (mLayoutManager != null) {
                    int position = getPosByTag(text);
                    // A result below mCustomDatas.size(), including -1 for no match, leaves the
                    // list where it is. Otherwise the target row is aligned to the top with a
                    // small negative offset.
                    if (position >= mCustomDatas.size()) {
                        mLayoutManager.scrollToPositionWithOffset(position, StringUtils2.dpToPxDefault(-4F));

                    }
                }

            }

            @Override
            public void onMotionEventEnd() {
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Before the first layout mHeight is still 0; onSizeChanged recomputes the slice height with
     * the real size.
     */
    private void initSourceDatas() {
        if (mSourceDatas != null && !mSourceDatas.isEmpty()
                && mIndexDatas != null && mIndexDatas.size() != 0) {
            computeGapHeight();
        }
    }

    public onIndexPressedListener getmOnIndexPressedListener() {
        return mOnIndexPressedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int gap = (getPaddingTop() + mIndexbarMargin);// 计算每个IndexText的绘制起始高度。
        int colorExacRed = 0;
        int initTextColor = 0;
        LightColors colors = ThemeManager.getInstance().getColors();
        // The colours are read on every draw, so a theme change takes effect on the next
        // invalidate.
        initTextColor = StringUtils2.parseColorOrZero(colors.hintTextColor);
        colorExacRed = StringUtils2.parseColorOrZero(colors.accentColor);
        for (int i = 0; i < mIndexDatas.size(); i++) {
            //获得每个indextext所对应的String
            String text = mIndexDatas.get(i);
            if (position == i) {
                mPaint.setColor(colorExacRed);//当前触点颜色
            } else {
                mPaint.setColor(initTextColor);
            }
            //计算每个IndexText时需要用到的Pointf
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Font metrics have a negative top and a positive bottom, so this centres each letter
            // vertically in its slice. For example, slice 26, top -11 and bottom 3 give (26 - 3 +
            // 11) / 2 = 17 below the slice start. The x value below centres the letter
            // horizontally.
            float baseline = (mGapHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            //绘制文本
            canvas.drawText(text, mWidth / 2f - mPaint.measureText(text) / 2f, mGapHeight * i + gap + baseline, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获得mode
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //期望的宽、高
        int width = 0;
        int height = 0;

        //计算每个index的实际宽、高
        for (int i = 0; i < mIndexDatas.size(); i++) {
            String indexText = mIndexDatas.get(i);//每个IndexText对应的String
            // width becomes the widest single letter and height the tallest. Height is multiplied
            // by the letter count below, with no padding or margin added.
            mPaint.getTextBounds(indexText, 0, indexText.length(), indexBounds);
            width = Math.max(indexBounds.width(), width);
            height = Math.max(indexBounds.height(), height);
        }
        //计算实际高、宽
        height = height * mIndexDatas.size();
        //处理
        switch (widthMode) {
            // UNSPECIFIED matches neither case and keeps the text-based size. For example, 26
            // letters 12px tall under AT_MOST 500 give min(312, 500) = 312.
            case MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw and computeGapHeight, and the slice height is recomputed whenever
        // letters are present.
        mWidth = w;
        mHeight = h;

        if (mIndexDatas != null && !mIndexDatas.isEmpty()) {
            computeGapHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                float y = event.getY();// 当前Touch时的高度
                // Uses the same top offset as onDraw and truncates toward zero. Example: y 200, no
                // padding, margin 150 and gap 26 give (200 - 150) / 26 = 1.92, so index 1. A touch
                // above or below the letters is clamped to the first or last one.
                int index = (int) ((y - getPaddingTop() - mIndexbarMargin) / mGapHeight);// Touch高度所对应的索引值
                if (index < 0) {
                    index = 0;
                } else if (index >= mIndexDatas.size()) {
                    index = mIndexDatas.size() - 1;
                }
                position = index;
                invalidate();
                if (mOnIndexPressedListener != null && index > -1 && index < mIndexDatas.size()) {// 滑出IndexBar的不响应。
                    mOnIndexPressedListener.onIndexPressed(index, mIndexDatas.get(index));
                }
                break;

            // Up, cancel and every other action clear the highlight and tell the listener the
            // gesture ended.
            default:
                position = -1;
                invalidate();// 恢复画笔
                if (mOnIndexPressedListener != null) {
                    mOnIndexPressedListener.onMotionEventEnd();
                }
        }

        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Only shrinks the margin; false leaves the current one. The new value enters mGapHeight at
     * the next computeGapHeight, which runs in onSizeChanged and setmSourceDatas.
     */
    public IndexBar setIsLite(boolean isLite) {
        if (isLite) {//针对lite特别处理下索引条的位置
            mIndexbarMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        }
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager manager) {
        mLayoutManager = manager;
        return this;
    }

    public void setmOnIndexPressedListener(onIndexPressedListener onIndexPressedListener) {
        mOnIndexPressedListener = onIndexPressedListener;
    }

    public IndexBar setmPressedShowTextView(TextView pressedShowTextView) {
        this.mPressedShowTextView = pressedShowTextView;
        return this;
    }

    /**
     * mCustomDatas must be non-null before the first touch, because the built-in listener and
     * getPosByTag read its size.
     */
    public IndexBar setmSourceDatas(List<Region> sourceDatas, List<Region> customDatas, List<String> indexBarDatas) {
        mSourceDatas = sourceDatas;
        mCustomDatas = customDatas;
        mIndexDatas = indexBarDatas;
        initSourceDatas();
        return this;
    }

    /**
     * onTouchEvent calls onIndexPressed for each down or move with the clamped index and its
     * letter, and calls onMotionEventEnd for every other action.
     */
    public interface onIndexPressedListener {
        public void onIndexPressed(int index, String text);

        public void onMotionEventEnd();
    }
}
