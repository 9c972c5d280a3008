/*
 * Logging helpers that filter by a minimum level and write every message under the single Android
 * tag "ImageLoader". Each level method checks isLoggable first, then buildMessage joins the first
 * argument in brackets with the remaining arguments.
 */
package org.velreren.basecore.imageloader;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * 日志工具类
 */

public class ImageLoaderLog {

    /**
     * Set by ImageLoaderManager.init from the config; output filtering in this class goes by
     * logLevel alone.
     */
    public static boolean debugEnabled = false;
    /**
     * Starts at WARN and is assigned nowhere else, so only warn and error messages are printed.
     */
    private static int logLevel = Log.WARN;
    private static String TAG = "ImageLoader";

    public static int getLogLevel() {
        return logLevel;
    }

    @SuppressLint("LogTagMismatch")
    public static void debug(String message, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.println(Log.DEBUG, TAG, buildMessage(message, args));
        }
    }

    @SuppressLint("LogTagMismatch")
    public static void error(String message, Object... args) {
        if (isLoggable(Log.ERROR)) {
            Log.println(Log.ERROR, TAG, buildMessage(message, args));
        }
    }

    @SuppressLint("LogTagMismatch")
    public static void info(String message, Object... args) {
        if (isLoggable(Log.INFO)) {
            Log.println(Log.INFO, TAG, buildMessage(message, args));
        }
    }

    @SuppressLint("LogTagMismatch")
    public static void verbose(String message, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.println(Log.VERBOSE, TAG, buildMessage(message, args));
        }
    }

    @SuppressLint("LogTagMismatch")
    public static void warn(String message, Object... args) {
        if (isLoggable(Log.WARN)) {
            Log.println(Log.WARN, TAG, buildMessage(message, args));
        }
    }

    /**
     * Android priorities rise from VERBOSE to ERROR, so a call passes when its level is at least
     * logLevel.
     */
    private static boolean isLoggable(int level) {
        return level >= logLevel;
    }

    /**
     * verbose("AbstractImageLoader", "count=", 5) would build "[AbstractImageLoader]:count=5",
     * because arguments are appended with no separator. A Throwable adds a newline and its stack
     * trace, and null becomes "null".
     */
    private static String buildMessage(String tag, Object... args) {
        StringBuilder builder = new StringBuilder(10);
        builder.append("[").append(tag).append("]:");
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    builder.append("\n").append(Log.getStackTraceString((Throwable) arg));
                } else if (arg instanceof String) {
                    builder.append(arg);
                } else if (arg != null) {
                    builder.append(arg.toString());
                } else {
                    builder.append("null");
                }
            }
        }
        return builder.toString();
    }
}
