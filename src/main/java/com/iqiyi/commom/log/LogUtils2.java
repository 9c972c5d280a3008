package com.iqiyi.commom.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log facade of the push SDK. Debug lines show only in debug mode; info and error lines always do.
 */
public class LogUtils2 {

    private static final String DEFAULT_TAG = "KPush";

    private static boolean debugMode = false;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    /**
     * With args, msg is a String.format pattern: debug(tag, "id(%s)", 42) logs "id(42)".
     */
    public static void debug(String tag, String msg, Object... args) {
        if (debugMode) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        info(tag, msg);
    }

    public static void logWithClass(Class<?> clazz, String msg) {
        info(clazz.getSimpleName(), msg);
    }

    /**
     * Message contents may hold user data, so they are logged in debug mode only.
     */
    public static void logContent(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * The parts are joined without separators; null parts are written as "null".
     */
    public static void logJoined(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        info(tag, sb.toString());
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || TextUtils.isEmpty(msg)) {
            return String.valueOf(msg);
        }
        return String.format(msg, args);
    }
}
