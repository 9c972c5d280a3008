/*
 * Writes plugin-library messages to the Android log under tags prefixed with plugin_; errors
 * always go out at error level, while every formatting variant runs through one helper and then
 * logs at debug level only while DebugLog reports debug mode.
 */
package org.velreren.pluginlibrary.utils;

import android.util.Log;

import java.util.Locale;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Log of the plugin library. Formatted lines take printf arguments; errors are always written,
 * the rest only while debug logging is on.
 */
public class PluginLog {

    private static final String PREFIX = "plugin_";

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void log(String tag, String message) {
        if (isDebug()) {
            Log.d(PREFIX + tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void errorLog(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void formatLog(String tag, String format, Object... args) {
        log(tag, format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        log(tag, format(format, args));
    }

    public static void printFormat(String tag, String format, Object... args) {
        log(tag, format(format, args));
    }

    public static void debugLog(String tag, String format, Object... args) {
        log(tag, format(format, args));
    }

    /** A line of the download flow. */
    public static void downloadLog(String tag, String format, Object... args) {
        // The final tag carries both prefixes: tag "core" is logged as "plugin_download_core".
        log("download_" + tag, format(format, args));
    }

    /** A line of the install flow. */
    public static void installLog(String tag, String format, Object... args) {
        log("install_" + tag, format(format, args));
    }

    /**
     * Returns the pattern untouched when there are no arguments, so a literal % in a plain message
     * is never parsed, and when String.format throws on a bad pattern, so logging cannot fail;
     * Locale.US keeps numbers the same on every device.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
