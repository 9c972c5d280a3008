/*
 * Image view that, when a positive width-to-height ratio is set, takes its height from the height
 * measure spec and sets its width to height × ratio; otherwise it measures as its superclass does.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.velreren.baselib.utils.calc.FloatUtils;

import org.velreren.widget.R;

/**
 * 基于高度固定宽高比的imageview
 */
public class KeepHeightRatioImageView extends QiyiDraweeView {
    private float widthHeightRatio;

    public KeepHeightRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads wh_ratio, which defaults to 0 and so keeps normal measuring; the TypedArray is
     * recycled even if reading throws.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KeepHeightRatioImageView, 0, 0);
        try {
            //获取自定义属性wh_ratio
            widthHeightRatio = a.getFloat(R.styleable.KeepHeightRatioImageView_wh_ratio, 0);

        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec and the height spec mode are ignored: with height 200 and ratio 1.5, the
        // view measures 300 × 200.
        if (widthHeightRatio > 0) {
            int currentHeight = MeasureSpec.getSize(heightMeasureSpec);
            int currentWidth = (int) (currentHeight * widthHeightRatio);
            setMeasuredDimension(currentWidth, currentHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public KeepHeightRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Requests layout only when the ratio actually changes, using a tolerant float comparison.
     */
    public void setRatio(float ratio) {

        if (!FloatUtils.floatsEqual(widthHeightRatio, ratio)) {
            widthHeightRatio = ratio;
            requestLayout();
        }

    }

}
