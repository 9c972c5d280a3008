/*
 * Logs each dropped pingback as a warning. If a LogReporter has been installed through
 * setReporter, the same details also go to it. The short report form passes no stack trace and
 * false for assureChannel.
 */
package org.velreren.android.pingback.internal.utils;

import org.velreren.android.pingback.errorhandler.LogReporter;
import org.velreren.android.pingback.internal.log.PingbackLogger;

/**
 * Reports pingbacks that were dropped or a context that was missing, to the host's LogReporter.
 */
public final class DroppedPingbackReporter {

    /**
     * The field is volatile so a reporter set on one thread is seen by reporting threads. Null
     * means the report is only logged.
     */
    private static volatile LogReporter sReporter;

    private DroppedPingbackReporter() {
    }

    public static void setReporter(LogReporter reporter) {
        sReporter = reporter;
    }

    public static void report(String caller, String arguments, int flag) {
        report(caller, arguments, null, false, flag);
    }

    public static void report(String caller, String arguments, Throwable stacktrace, boolean assureChannel, int flag) {
        PingbackLogger.warn("PingbackManager.Dropped", caller, ": ", arguments);
        // The field is read once into a local, so a concurrent setReporter(null) cannot clear it
        // between the check and the call.
        LogReporter reporter = sReporter;
        if (reporter != null) {
            reporter.report(caller, arguments, stacktrace, assureChannel, flag);
        }
    }
}
