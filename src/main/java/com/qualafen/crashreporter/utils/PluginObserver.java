package com.qualafen.crashreporter.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Log of the crash reporter.
 */
public final class PluginObserver {

    private PluginObserver() {
    }

    /** Debug-only line. */
    public static void print(String tag, String message) {
        DebugLog.d(tag, message);
    }

    /** Outcome line, kept in the app's log. */
    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }
}
