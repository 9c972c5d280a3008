/*
 * Builds rectangle GradientDrawables with per-corner radii and sets them as view backgrounds.
 * setCornerRadii takes eight values, an x and y pair per corner in the order top-left, top-right,
 * bottom-right, bottom-left, and each pair is filled equally so every corner is circular. Only
 * setRoundedCornerBackground, and setRoundedBackground through it, converts radii from dp to px.
 * The gradient and stroked versions use their int radii as pixels.
 */
package com.iqiyi.basepay.utils;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

/**
 *
 * 通用控件形状工具类,通过代码设置背景对应的shape
 */

public class ShapeUtils {
	/**
	 * 设置圆角矩形带背景
	 * @param view
	 * @param foregroundColor
	 * @param topLeft
	 * @param topRight
	 * @param bottomRight
	 * @param bottomLeft
	 */
	public static void setRoundedCornerBackground(View view, int foregroundColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setShape(GradientDrawable.RECTANGLE);
		float[] leftRadius = new float[8];
		// Each corner is converted from dp and rounded to px, e.g. 4 dp at density 3 gives 12 px.
		// A null view throws here.
		int topLeftDp = CommonUtils.dpToPx(view.getContext(), topLeft);
		int topRightDp = CommonUtils.dpToPx(view.getContext(), topRight);
		int bottomRightDp = CommonUtils.dpToPx(view.getContext(), bottomRight);
		int bottomLeftDp = CommonUtils.dpToPx(view.getContext(), bottomLeft);
		leftRadius[0] = leftRadius[1] = topLeftDp;
		leftRadius[2] = leftRadius[3] = topRightDp;
		leftRadius[4] = leftRadius[5] = bottomRightDp;
		leftRadius[6] = leftRadius[7] = bottomLeftDp;
		gd.setCornerRadii(leftRadius);
		gd.setColor(foregroundColor);
		// Replaces any background the view already has.
		view.setBackgroundDrawable(gd);
	}

	/**
	 * 设置圆角矩形带背景
	 * @param view
	 * @param foregroundColor
	 * @param radius
	 */
	public static void setRoundedBackground(View view, int foregroundColor, float radius) {
		// One radius in dp for all four corners.
		setRoundedCornerBackground(view, foregroundColor, radius,radius,radius,radius);
	}


	/**
	 * 设置渐变色圆角矩形带背景
	 * @param view
	 * @param beginColor
	 * @param endColor
	 * @param topLeft
	 * @param topRight
	 * @param bottomRight
	 * @param bottomLeft
	 * */
	public static void setGradientBackground(View view ,int beginColor,int endColor,int topLeft,int topRight,int bottomRight,int bottomLeft) {
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setShape(GradientDrawable.RECTANGLE);
		float[] leftRadius = new float[8];
		leftRadius[0] = leftRadius[1] = topLeft;
		leftRadius[2] = leftRadius[3] = topRight;
		leftRadius[4] = leftRadius[5] = bottomRight;
		leftRadius[6] = leftRadius[7] = bottomLeft;
		gd.setCornerRadii(leftRadius);
		// From API 16 a two-stop left-to-right gradient is drawn; older devices get a solid
		// endColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);//设置从左到右颜色
			gd.setColors(new int[]{beginColor, endColor});
			view.setBackgroundDrawable(gd);
		} else {
			gd.setColor(endColor);
			view.setBackgroundDrawable(gd);
		}
	}


	/**
	 *  设置带背景描边
	 * @param view
	 * @param strokeWidth
	 * @param strokeColor
	 * @param foregroundColor
	 * @param topLeft
	 * @param topRight
	 * @param bottomRight
	 * @param bottomLeft
	 */
	public static void setStrokedBackground(View view, int strokeWidth, int strokeColor, int foregroundColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		// The only method here that guards against a null view.
		if(view == null) return;
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setShape(GradientDrawable.RECTANGLE);
		// strokeWidth is in px and is drawn along the rounded outline.
		gd.setStroke(strokeWidth, strokeColor);
		float[] leftRadius = new float[8];
		leftRadius[0] = leftRadius[1] = topLeft;
		leftRadius[2] = leftRadius[3] = topRight;
		leftRadius[4] = leftRadius[5] = bottomRight;
		leftRadius[6] = leftRadius[7] = bottomLeft;
		gd.setCornerRadii(leftRadius);
		gd.setColor(foregroundColor);
		view.setBackgroundDrawable(gd);
	}
}
