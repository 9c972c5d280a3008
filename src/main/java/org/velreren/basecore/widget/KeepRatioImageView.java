/*
 * Image view that sets its height to its measured width times the ratio attribute, and falls back
 * to the superclass measure when the ratio is 0 or negative.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.velreren.widget.R;

public class KeepRatioImageView extends QiyiDraweeView {
    private float heightRatio;

    public KeepRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KeepRatioImageView, 0, 0);

        try {
            //获取自定义属性ratio
            heightRatio = a.getFloat(R.styleable.KeepRatioImageView_ratio, 0);

        } finally {
            a.recycle();
        }

    }

    /**
     * Returns the float ratio widened to double.
     */
    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width size is used, whatever its mode: width 400 and ratio 0.5 measure as 400 ×
        // 200.
        if (heightRatio > 0) {
            //基于widthMeasureSpec
            int currentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int currentHeight = (int) (currentWidth * heightRatio);
            setMeasuredDimension(currentWidth, currentHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHeightRatio(float heightRatio) {
        //当传入的值，跟原ratio不相等是
        if (Math.abs(this.heightRatio - heightRatio) > 0.000001f) {
            this.heightRatio = heightRatio;
            requestLayout();
        }

    }
}
