/*
 * Lenient parsers that return a default (or white) instead of throwing. Empty text and the text
 * "null" count as missing, through CommonUtils.isEmpty.
 */
package com.iqiyi.basepay.utils;

import android.graphics.Color;

public class ParseUtils {

    public static long parseLongOr(String value, long num) {
        if (CommonUtils.isEmpty(value)) {
            return num;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
        }

        return num;
    }

    public static int parseIntOr(String value, int num) {
        if (CommonUtils.isEmpty(value)) {
            return num;
        }

        try {
            String tempValue = value;
            // Commas are stripped first, so "1,234" gives 1234. parseLongOr does not strip them,
            // so "1,234" there gives the default.
            tempValue = tempValue.replaceAll(",", "");
            return Integer.parseInt(tempValue);
        } catch (Exception ignored) {
        }

        return num;
    }


    public static int parseColor(String colorStr) {
        // Only '#' forms such as "#FF0000" are accepted; a name like "red" returns white.
        if (CommonUtils.isEmpty(colorStr) || !colorStr.startsWith("#")) {
            return Color.WHITE;
        }

        int color = Color.WHITE;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
        }

        return color;
    }


    public static int parseColorOr(String colorStr, int color) {
        if (CommonUtils.isEmpty(colorStr) || !colorStr.startsWith("#")) {
            return color;
        }

        try {
            return Color.parseColor(colorStr);
        } catch (Exception ignored) {
        }

        return color;
    }

    /**
     * 错误处理
     *
     * @param e 异常信息
     * @return error string
     */
    public static String formatError(Exception e) {
        // Example: message " timeout " gives "ErrorResponsetimeout"; a null exception or message
        // gives "ErrorResponse".
        if (e == null || CommonUtils.isEmpty(e.getMessage())) {
            return "ErrorResponse";
        }

        String error = e.getMessage().trim();
        return "ErrorResponse" + error;
    }
}
