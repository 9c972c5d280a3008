package org.velreren.video.module.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Log of the module framework, written through the app's DebugLog.
 */
public class LogUtils {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void d(String tag, Object... msg) {
        DebugLog.d(tag, msg);
    }

    public static void i(String tag, Object... msg) {
        DebugLog.i(tag, msg);
    }

    public static void e(String tag, Object... msg) {
        DebugLog.e(tag, msg);
    }
}
