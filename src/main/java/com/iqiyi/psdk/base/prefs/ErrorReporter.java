/*
 * Forwards exceptions and throwables to ExceptionUtils for logging, optionally with a message; the
 * overload is picked by the argument's static type, so an Exception held as a Throwable goes
 * through logThrowable.
 */
package com.iqiyi.psdk.base.prefs;

import org.velreren.basecore.util.ExceptionUtils;

public class ErrorReporter {
    public static void report(Exception exception) {
        ExceptionUtils.logException(exception);
    }

    public static void report(String msg, Exception e) {
        ExceptionUtils.logException(msg, e);
    }

    public static void report(Throwable throwable) {
        ExceptionUtils.logThrowable(throwable);
    }

    public static void report(String msg, Throwable throwable) {
        ExceptionUtils.logException(msg, throwable);
    }
}
