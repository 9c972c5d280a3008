/*
 * Writes tagged log lines to Android's Log and drops any that fall below one process-wide minimum
 * level. Each public method checks the level first. formatMessage then builds the text, and
 * Log.println emits it using the same key as the tag. The level starts at DEBUG and changes only
 * through setLevel.
 */
package com.velreren.financesdk.forpay.log;

import android.annotation.SuppressLint;
import android.util.Log;

public class LogPrinter {
    /**
     * Minimum priority to print. Android orders VERBOSE < DEBUG < INFO < WARN < ERROR, so with
     * WARN set only error() prints.
     */
    private static int level = Log.DEBUG;

    private static boolean isLoggable(int targetLevel) {
        if (targetLevel >= level) {
            return true;
        }
        return false;
    }

    public static void setLevel(int mLevel) {
        level = mLevel;
    }

    @SuppressLint("LogTagMismatch")
    public static void error(String key, Object... msg) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }

        String formattedMsg = formatMessage(key, msg);
        Log.println(Log.ERROR, key, formattedMsg);
    }

    @SuppressLint("LogTagMismatch")
    public static void info(String key, Object... msg) {
        if (!isLoggable(Log.INFO)) {
            return;
        }

        String formattedMsg = formatMessage(key, msg);
        Log.println(Log.INFO, key, formattedMsg);
    }


    /**
     * Produces "[key]:" followed by each argument with no separator, so ("Pay", "a", 1) gives
     * "[Pay]:a1". A Throwable adds a newline and its stack trace, and a null argument adds "null".
     */
    private static String formatMessage(String key, Object... msg) {
        // 格式化内容
        StringBuilder builder = new StringBuilder(10);
        builder.append("[");
        builder.append(key);
        builder.append("]:");

        // 格式化其他内容
        if (msg != null && msg.length > 0) {
            for (Object obj : msg) {
                if (obj instanceof Throwable) {
                    builder.append("\n");
                    builder.append(Log.getStackTraceString((Throwable) obj));
                } else if (obj instanceof String) {
                    builder.append((String) obj);
                } else if (obj != null) {
                    builder.append(obj.toString());
                } else {
                    builder.append("null");
                }
            }
        }

        return builder.toString();
    }

    @SuppressLint("LogTagMismatch")
    public static void debug(String key, Object... msg) {
        if (!isLoggable(Log.DEBUG)) {
            return;
        }

        String formattedMsg = formatMessage(key, msg);
        Log.println(Log.DEBUG, key, formattedMsg);
    }
}
