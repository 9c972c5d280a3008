/*
 * Turns a colour string into an ARGB int, falling back to a default on empty or unparseable input
 * instead of letting Color.parseColor throw.
 */
package com.velreren.baselib.utils.ui;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Parses colour strings ("#RRGGBB", "#AARRGGBB", names) without throwing.
 */
public class ColorUtil {

    public static int parseColor(String color) {
        return parseColor(color, Color.TRANSPARENT);
    }

    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            // Trimming lets padded input such as " #FF0000 " still parse.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
