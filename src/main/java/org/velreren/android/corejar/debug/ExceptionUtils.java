package org.velreren.android.corejar.debug;

/**
 * Logs a caught exception with its stack trace (while debug is on).
 */
public class ExceptionUtils {

    public static void printStackTrace(String tag, Throwable e) {
        DebugLog.e(tag, "exception: ", e);
    }
}
