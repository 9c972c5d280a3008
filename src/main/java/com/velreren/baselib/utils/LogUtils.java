package com.velreren.baselib.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Logs a caught exception of the base library (stack trace while debug is on).
 */
public class LogUtils {

    public static void logException(Throwable e) {
        if (DebugLog.isDebug() && e != null) {
            DebugLog.e("BaseLib", "exception: ", e);
        }
    }
}
