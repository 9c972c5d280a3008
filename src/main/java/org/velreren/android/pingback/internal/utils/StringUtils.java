/*
 * Null-tolerant string helpers. encode turns spaces into "+" as URLEncoder does, and returns the
 * input unchanged if UTF-8 is unavailable.
 */
package org.velreren.android.pingback.internal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** URL-encodes s as UTF-8; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
