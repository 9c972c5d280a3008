/*
 * Reports true for null or zero-length text; whitespace counts as content.
 */
package org.velreren.android.corejar.utils;

/**
 * String checks.
 */
public class StringCheck {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
