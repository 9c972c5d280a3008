package com.iqiyi.basepay.utils;

import android.view.View;

/**
 *
 * 黑暗模式背景管理类,需要适配黑屏的UI可以用此类
 */
public class ThemeBackgroundUtils {
    /**
     * 设置背景,提供亮屏颜色值和黑屏颜色值,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param lightColorResId 亮屏主题颜色
     * @param darkColorResId 黑屏主题颜色
     * @param dpValue 圆角,dp
     */
    public static void setThemedBackground(View view, int lightColorResId,int darkColorResId,float dpValue) {
        // Both ids are colour resources resolved with getColor. The radius is in dp and ShapeUtils
        // converts it. view must not be null.
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        ShapeUtils.setRoundedBackground(view, isSupportDarkMode ? view.getResources().getColor(darkColorResId) : view.getResources().getColor(lightColorResId), dpValue);
    }

    /**
     * 设置背景,提供亮屏颜色int值和黑屏颜色int值,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param lightColorResId 亮屏主题颜色
     * @param darkColorResId 黑屏主题颜色, 黑屏颜色值
     * @param dpValue 圆角,dp
     */
    public static void setThemedSolidBackground(View view, int lightColorResId,int darkColorResId,float dpValue) {
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        // These arguments are passed through as colour ints, not resolved as resources.
        ShapeUtils.setRoundedBackground(view, isSupportDarkMode ? darkColorResId : lightColorResId , dpValue);
    }

    /**
     * 设置背景,提供亮屏颜色和黑屏颜色,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param lightColorResId 亮屏主题颜色,资源id
     * @param darkColorResId 黑屏主题颜色,资源id
     * @param topLeft
     * @param topRight
     * @param bottomRight
     * @param bottomLeft
     */
    public static void setThemedGradientBackground(View view, int lightColorResId,int darkColorResId,int topLeft, int topRight, int bottomRight, int bottomLeft) {
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        // Colours are resource ids. The corner values are dp, and ShapeUtils converts each to px.
        ShapeUtils.setRoundedCornerBackground(view, isSupportDarkMode ? view.getResources().getColor(darkColorResId) : view.getResources().getColor(lightColorResId), topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 设置背景,提供亮屏颜色int值和黑屏颜色int值,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param lightColor 亮屏主题颜色,int值
     * @param darkColor 黑屏主题颜色,int值
     * @param topLeft
     * @param topRight
     * @param bottomRight
     * @param bottomLeft
     */
    public static void setThemedRoundedBackground(View view, int lightColor, int darkColor , int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Colours are plain ints. The corners are dp, converted in ShapeUtils.
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        ShapeUtils.setRoundedCornerBackground(view, isSupportDarkMode ? darkColor : lightColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 设置带描边背景,提供亮屏颜色和黑屏颜色,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param strokeWidth 描边宽度
     * @param lightStrokeColor 亮屏主题描边颜色,资源id
     * @param darkStrokeColor 黑屏主题描边颜色,资源id
     * @param lightForegroundColor 亮屏主题前景色,资源id
     * @param darkForegroundColor 黑屏主题前景色,资源id
     * @param radius
     */
    public static void setThemedStrokedBackground(View view, int strokeWidth, int lightStrokeColor,int darkStrokeColor,int lightForegroundColor, int darkForegroundColor,int radius) {
        // Colours are resource ids. radius is used for all four corners and is applied as pixels,
        // with no dp conversion.
        if(view == null) return;
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        if(isSupportDarkMode){
            ShapeUtils.setStrokedBackground(view, strokeWidth, view.getResources().getColor(darkStrokeColor), view.getResources().getColor(darkForegroundColor), radius,radius,radius,radius);
        }else {
            ShapeUtils.setStrokedBackground(view, strokeWidth, view.getResources().getColor(lightStrokeColor), view.getResources().getColor(lightForegroundColor), radius,radius,radius,radius);
        }
    }

    /**
     * 设置圆角矩形带背景描边,提供亮屏颜色和黑屏颜色,会自动根据是否支持黑屏主题设置背景颜色
     * @param view
     * @param strokeWidth 描边宽度
     * @param lightStrokeColor 亮屏主题描边颜色
     * @param darkStrokeColor 黑屏主题描边颜色
     * @param lightForegroundColor 亮屏主题前景色
     * @param darkForegroundColor 黑屏主题前景色
     * @param radius 圆角,dp
     */
    public static void setThemedRoundedBackgroundDp(View view, int strokeWidth, int lightStrokeColor, int darkStrokeColor, int lightForegroundColor, int darkForegroundColor, int radius) {
        if(view == null) return;
        boolean isSupportDarkMode = ViewUtils2.isDarkMode(view.getContext());
        // setStrokedBackground uses radii as pixels, so dp is converted here: 8dp at density 2 →
        // 16 px. strokeWidth stays in pixels. Colours are plain ints.
        radius = CommonUtils.dpToPx(view.getContext(), radius);
        if(isSupportDarkMode){
            ShapeUtils.setStrokedBackground(view, strokeWidth, darkStrokeColor, darkForegroundColor, radius,radius,radius,radius);
        }else {
            ShapeUtils.setStrokedBackground(view, strokeWidth, lightStrokeColor, lightForegroundColor, radius,radius,radius,radius);
        }
    }
}
