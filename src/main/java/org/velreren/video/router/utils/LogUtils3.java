package org.velreren.video.router.utils;

import java.util.Locale;

/**
 * Warnings of the route-rule checks (printf-style, through LogUtils2).
 */
public class LogUtils3 {

    public static void warn(String format, Object... args) {
        String msg = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        LogUtils2.e("ActivityRouter_Rule", msg);
    }
}
