/*
 * Lenient helpers that turn a missing or bad parameter into a default instead of throwing.
 */
package org.velreren.video.router.utils;

import android.net.Uri;

/**
 * Parsing of route parameters.
 */
public class ParseUtils {

    /**
     * Trims before parsing: " 42 " gives 42. null, "abc" or an out-of-int-range value give 0.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** URL-decodes a parameter value. */
    public static String decode(String value) {
        return value == null ? null : Uri.decode(value);
    }
}
