package com.velreren.qyui.style.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * This interface is a encapsulation for the GradientDrawable.
 */
public interface DrawableStyle {

    /**
     * Set the stroke width.
     *
     * @param width    The width in pixels of the stroke
     *                 相当于布局中的
     *                <stroke
     *                 android:width="@dimen/design_1px"
     *                 android:color="@color/color_line" />
     */
    void setStrokeWidth(float width);

    /**
     * 设置阴影
     */
    void setShadow(float elevation, float left, float right, int color);

    /**
     * Set  the color.
     *
     * @param color 填充颜色值
     * 相当于布局中的
     * <solid android:color="@color/color_line" />
     */
    void setColor(int color);

    /**
     * Specify the size for this drawable,只是修改 GradientDrawable 的宽高
     *
     * @param width  The width in pixels of the intrinsic size 对应任务父布局中的 android:layout_width="96px"
     * @param height The height in pixels of the intrinsic size 对应任务父布局中的 android:layout_height ="96px"
     */
    void setSize(int width, int height);

    /**
     * Changes the orientation of the gradient defined by startColor and endColor.
     *
     * @param orientation The desired orientation (or direction) of the gradient 渐变方向
     */
    void setGradientOrientation(GradientDrawable.Orientation orientation);

    /**
     * Changes the size of the rounded corner.
     *
     * @param radii An array of 8 values, 4 pairs of [X,Y] radii
     */
    void setCornerRadii(float[] radii);

    /**
     *
     * @param colors 设置渐变色
     */
    void setGradientColors(int[] colors);

    /**
     * @return the drawable
     */
    Drawable get();
}
