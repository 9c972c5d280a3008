package org.velreren.android.pingback.internal.utils;

import org.velreren.android.pingback.internal.log.PingbackLogger;

/**
 * Reports a misuse or failure inside the pingback library: written to the pingback log.
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void report(String tag, Throwable throwable) {
        PingbackLogger.error(tag, throwable);
    }
}
