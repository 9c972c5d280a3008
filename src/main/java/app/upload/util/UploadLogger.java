/*
 * Sends upload log lines to Android's Log, under a caller's tag or the default "Upload" tag. Debug
 * lines pass only while the public flag debugEnabled is true; info, warning and error lines are
 * not gated. A null message is logged as "null".
 */
package app.upload.util;

import android.util.Log;

/**
 * Log of the upload library; debug lines only when debug is on.
 */
public class UploadLogger {
    private static final String TAG = "Upload";
    public static boolean debugEnabled = false;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
