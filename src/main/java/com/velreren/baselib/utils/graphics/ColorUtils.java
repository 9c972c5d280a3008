package com.velreren.baselib.utils.graphics;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtils {

    /** The colour with its alpha set to the given fraction (0..1). */
    public static int applyAlpha(float alpha, int color) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
