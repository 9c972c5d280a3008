/*
 * Thin wrappers over android.util.Log. The one-argument forms use the shared "Passport" tag, and
 * d, e and i are short names for debug, error and Log.i.
 */
package com.iqiyi.passportsdk.utils;

import android.util.Log;

/**
 * Short log helper of the passport SDK.
 */
public class L {

    private static final String TAG = "Passport";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null", so a null message is still written to
        // the log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
