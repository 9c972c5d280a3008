/*
 * Converts strings to numbers and booleans using fallbacks instead of exceptions, formats counts
 * and cent prices, builds price text with a resized span, and strips empty entries from maps and
 * lists. Most parsers first require TextUtils.isDigitsOnly, so signs, decimal points and spaces
 * make them fall back to a default. parseLong differs: it hands the string straight to
 * Long.parseLong.
 */
package com.iqiyi.mall.common.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NumberUtils {
    /**
     * 将数字转化为字符串，超过999后，显示为999+
     */
    public static String format999(String num) {
        // Non-numeric or overflowing text parses to 0, so format999("abc") gives "0".
        return format999(parseInt(num));
    }

    public static String format999(int num) {
        // For example, 1000 gives "999+" while 999 stays "999".
        return num > 999 ? "999+" : num + "";
    }

    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        String result = null;
        try {
            // The price is in cents: "1250" becomes 12.5, and "1200" becomes 12.0, whose trailing
            // ".0" is cut below to give "12". Because parseFloat only accepts plain digits, "12.5"
            // parses to 0 and yields "0".
            result = String.valueOf(parseFloat(price) / 100);
            if (!TextUtils.isEmpty(result) && result.endsWith(".0")) {
                result = result.substring(0, result.length() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取字串里的int值
     */
    public static int getNum(String val) {
        if (TextUtils.isEmpty(val)) {
            return 0;
        }
        // Drops every non-digit before parsing, so "¥12.50" gives 1250; a result too large for int
        // falls back to 0.
        return parseInt(val != null ? val.replaceAll("[^0-9]", "") : "", 0);
    }

    /**
     * 将价格文字从第二个字符到小数点之前的部分设为指定字号
     *
     * @param price    含人民币符号和价格的文字
     * @param interval 字号(像素)
     */
    public static Spannable getPriceTextSpannable(String price, int interval) {
        Spannable spannable = null;
        try {
            spannable = new SpannableString(price);
            // The span starts at index 1 to skip the leading currency sign and ends before the
            // first dot, so "¥12.50" resizes only "12". If setSpan rejects the range, the
            // exception is caught and the string comes back without the span.
            int end = price.contains(".") ? price.indexOf(".") : price.length();
            spannable.setSpan(new AbsoluteSizeSpan(interval), 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    /**
     * 将价格文字从第二个字符到末尾设为指定字号
     *
     * @param price    含人民币符号和价格的文字
     * @param interval 字号(像素)
     */
    public static Spannable getPriceTextSpannableV2(String price, int interval) {
        Spannable spannable = null;
        try {
            spannable = new SpannableString(price);
            // Resizes everything after the first character; for example, "¥12.50" resizes "12.50".
            spannable.setSpan(new AbsoluteSizeSpan(interval), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }


    /**
     * @return false if it is NOT a digit
     */
    public static boolean isDigitsOnly(String str) {
        // Unlike TextUtils.isDigitsOnly alone, an empty or null string gives false here.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    public static boolean parseBoolean(String booleanStr) {
        if (TextUtils.isEmpty(booleanStr)) {
            return false;
        }
        // Numeric text is true only when it is exactly "1", so "0" and "2" are false. Other text
        // goes to Boolean.parseBoolean, which accepts "true" in any letter case.
        if (TextUtils.isDigitsOnly(booleanStr)) {
            return "1".equals(booleanStr);
        } else {
            return Boolean.parseBoolean(booleanStr);
        }
    }

    public static float parseFloat(String value) {
        float result = 0;
        // Only digit-only strings are parsed; anything else, including "3.5" or "-1", returns 0.
        if (TextUtils.isDigitsOnly(value)) {
            result = Float.parseFloat(value);
        }
        return result;
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultResult) {
        // Digits only, so "-5" returns defaultResult. The catch covers values such as
        // "99999999999" that exceed int.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defaultResult;
            }
        } else {
            return defaultResult;
        }
    }

    public static int parseInteger(String value) {
        return parseInteger(value, 0);
    }

    public static int parseInteger(String value, int defaultResult) {
        // Follows the same rules as parseInt(String, int).
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defaultResult;
            }
        } else {
            return defaultResult;
        }
    }

    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0l;
        }
        long result = 0;
        try {
            // Accepts a leading sign, unlike the other parsers; any NumberFormatException leaves
            // the result at 0.
            result = Long.parseLong(value);
        } catch (Exception e) {

        }
        return result;
    }

    public static Map<String, String> removeEmptyItems(Map<String, String> params) {
        if (params == null) {
            return new ArrayMap<String, String>();
        }
        // Removes entries through the iterator so the map can change during the walk without a
        // ConcurrentModificationException. Entries with null or empty values are dropped, and the
        // same map is returned.
        Iterator<String> keys = params.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            if (TextUtils.isEmpty(params.get(key))) {
                keys.remove();
            }
        }
        return params;
    }

    public static List removeEmptyItems(List paramsList) {
        // A null argument yields a new empty list rather than null.
        if (paramsList == null) {
            return new ArrayList();
        }
        for (int i = 0; i < paramsList.size(); i++) {
            if (paramsList.get(i) == null) {
                paramsList.remove(i);
                // Stepping back after a removal re-checks index i, which now holds the element
                // that followed the removed one.
                i--;
            }
        }
        return paramsList;
    }
}
