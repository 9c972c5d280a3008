/*
 * Forwards log messages to Android's Log at info or error level.
 */
package com.velreren.multilink.executor;

import android.util.Log;

public class Logger {
    public static void info(String tag, String info) {
        Log.i(tag, info);
    }

    public static void error(String tag, String info) {
        Log.e(tag, info);
    }
}
