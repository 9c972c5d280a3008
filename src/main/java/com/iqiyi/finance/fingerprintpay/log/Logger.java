/*
 * Minimal threshold logger over android.util.Log. A static level, WARN by default, gates output.
 * print always writes at DEBUG priority, so nothing appears until setLevel lowers the level to
 * DEBUG or below, as FingerprintLog.setLogLevel does with VERBOSE.
 */
package com.iqiyi.finance.fingerprintpay.log;

import android.annotation.SuppressLint;
import android.util.Log;

public class Logger {
    private static int level = Log.WARN;

    private static boolean isLoggable(int level) {
        // Android priorities rise from VERBOSE to ASSERT, so a message passes when its priority is
        // at or above the threshold.
        return level >= Logger.level;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    /**
     * Builds "[tag]:" followed by every argument with no separator; e.g. format("T", "id=", 5,
     * null) gives "[T]:id=5null", and a Throwable adds a newline and its stack trace.
     */
    private static String format(String tag, Object... args) {
        StringBuilder sb = new StringBuilder(10);
        sb.append("[").append(tag).append("]:");
        if (args != null && args.length > 0) {
            for (Object obj : args) {
                if (obj instanceof Throwable) {
                    sb.append("\n").append(Log.getStackTraceString((Throwable) obj));
                } else if (obj instanceof String) {
                    sb.append((String) obj);
                } else if (obj != null) {
                    sb.append(obj.toString());
                } else {
                    sb.append("null");
                }
            }
        }
        return sb.toString();
    }


    @SuppressLint("LogTagMismatch")
    public static void print(String tag, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            // The tag is passed both as the Log tag and inside the message text.
            Log.println(Log.DEBUG, tag, format(tag, args));
        }
    }


}
