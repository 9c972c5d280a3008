package com.velreren.baselib.utils;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String toStr(Object obj, String defaultValue) {
        return obj == null ? defaultValue : String.valueOf(obj);
    }

    public static int toInt(Object obj, int defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(obj).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The trimmed text as an int; 0 when it is null or not a number. */
    public static int parseInt(String str) {
        return toInt(str, 0);
    }

    /** The trimmed text as a long; defaultValue when it is null or not a number. */
    public static long parseLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A parameter value as sent: "" for null, otherwise the text without surrounding blanks. */
    public static String normalize(String str) {
        return str == null ? "" : str.trim();
    }
}
