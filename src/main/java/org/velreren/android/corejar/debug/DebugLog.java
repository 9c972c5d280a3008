/*
 * The many entry points are aliases that differ only in the priority they pass to write. write
 * gates on the shared debug flag, joins the parts, adds a stack trace when one of them is a
 * Throwable, and prints the result under the tag. The isDebug-style getters all read that same
 * flag.
 */
package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * The app's debug log: a tag and any number of message parts, joined and written to logcat.
 * Debug, info and trace lines are written only while debug is on; warnings and errors always.
 */
public class DebugLog {

    /**
     * Volatile so that a change made by setIsDebug on one thread is seen by log calls on other
     * threads; it stays false until set, so by default only WARN and ERROR get through.
     */
    private static volatile boolean sIsDebug = false;

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static boolean isEnabled() {
        return sIsDebug;
    }

    public static boolean isDebugEnabled() {
        return sIsDebug;
    }

    public static void log(Object tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void print(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDetail(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void logTrace(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void logWarning(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, Object tag, Object... msg) {
        // Priorities ascend VERBOSE < DEBUG < INFO < WARN < ERROR, so with debug off an INFO call
        // returns here before any text is built, while WARN and ERROR always pass.
        if (priority < Log.WARN && !sIsDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable throwable = null;
        if (msg != null) {
            for (Object part : msg) {
                // Only the last Throwable among the parts is kept for the stack trace; every part,
                // throwables included, is still appended inline, and a null part appears as
                // "null".
                if (part instanceof Throwable) {
                    throwable = (Throwable) part;
                }
                sb.append(part);
            }
        }
        String text = sb.toString();
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        // String.valueOf lets a tag of any type, or a null tag as "null", serve as the logcat tag.
        Log.println(priority, String.valueOf(tag), text);
    }
}
