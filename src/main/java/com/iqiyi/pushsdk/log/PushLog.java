/*
 * Writes info-level Android log lines under the tag PushSdk unless another tag is given, and logs
 * a null message as "null".
 */
package com.iqiyi.pushsdk.log;

import android.util.Log;

/**
 * Log of the app-side push receiver.
 */
public class PushLog {
    private static final String TAG = "PushSdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
