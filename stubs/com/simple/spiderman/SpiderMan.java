package com.simple.spiderman;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for SpiderMan, a crash viewer (not served by Maven Central): init installs an uncaught
 * exception handler that logs the crash with its stack trace, then hands it on to the handler that
 * was there before.
 */
public class SpiderMan {

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("SpiderMan", "crash in " + context.getPackageName() + " on " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
