/*
 * Thin facade over LogPrinter that also sets its level. The level is VERBOSE when
 * DeviceUtils.isDebug() is true and WARN otherwise, in which case info and debug calls are
 * dropped.
 */
package com.velreren.financesdk.forpay.log;

import android.util.Log;

import com.velreren.financesdk.forpay.util.DeviceUtils;

public class PayLog {
    public static void configureLevel() {
        if (DeviceUtils.isDebug()) {
            LogPrinter.setLevel(Log.VERBOSE); // 开发版本，日志全部打印
        } else {
            LogPrinter.setLevel(Log.WARN); // product版本，仅仅打印warning以上的日志
        }
    }



    public static void error(String tag, Object... msg) {
        LogPrinter.error(tag, msg);
    }

    public static void info(String tag, Object... msg) {
        LogPrinter.info(tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        LogPrinter.debug(tag, msg);
    }

    public static void error(String key, Throwable e) {
        LogPrinter.error(key, e);
    }

    /**
     * Routes through error(String, Throwable), which logs "[]:" followed by a newline and the
     * stack trace.
     */
    public static void error(Throwable e) {
        error("", e);
    }
}
