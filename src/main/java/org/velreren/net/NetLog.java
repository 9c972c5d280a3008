/*
 * Writes the network stack's messages to the Android log under one tag. log, d, debug and info
 * return before formatting while DEBUG is off, while warn and the error overloads always format
 * and write.
 */
package org.velreren.net;

import android.util.Log;

import java.util.Locale;

/**
 * Log of the network stack: printf-style messages under the tag "QYNetwork".
 * Debug lines are written only while {@link #DEBUG} is on; errors always.
 */
public class NetLog {

    public static final String TAG = "QYNetwork";

    /**
     * Public and mutable, so callers such as Request.addMarker test it directly and skip building
     * the arguments.
     */
    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void log(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(format, args));
        }
    }

    public static void debug(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(format, args));
        }
    }

    public static void info(String format, Object... args) {
        if (DEBUG) {
            Log.i(TAG, buildMessage(format, args));
        }
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, buildMessage(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void error(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    private static String buildMessage(String format, Object... args) {
        String msg;
        try {
            // With no arguments the format is used as is, so a stray '%' in a plain message cannot
            // break it; a format that does not fit its arguments also falls back to the raw text.
            // Locale.US keeps digits ASCII on any device locale.
            msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            msg = format;
        }
        // Each line is prefixed with the thread name, e.g. "[main] seq 3 start".
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }
}
