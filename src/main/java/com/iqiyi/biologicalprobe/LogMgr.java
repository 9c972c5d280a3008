package com.iqiyi.biologicalprobe;

import android.util.Log;

/**
 * Log output of the probe and the verification center, written only in debug mode.
 */
public class LogMgr {
    private static final String TAG = "QYBioDetector";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable t) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
