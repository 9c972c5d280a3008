/*
 * Routes log lines either to a host-supplied Logger or to DebugLog. setDebugEnabled gates only d,
 * while e and error always write. Both fields are volatile, so a logger or switch set on one
 * thread is seen by the others.
 */
package org.velreren.video.router.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The router's log: to the host's Logger when one is set, else to DebugLog; debug lines only while
 * debug is on.
 */
public class LogUtils2 {

    public interface Logger {
        void d(String tag, String msg);

        void e(String tag, String msg);
    }

    private static volatile boolean sDebug;
    private static volatile Logger sLogger;

    public static void setDebugEnabled(boolean debug) {
        sDebug = debug;
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        if (!sDebug) {
            return;
        }
        // Reading the volatile field once means a concurrent setLogger(null) cannot null it
        // between the check and the call.
        Logger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            DebugLog.d(tag, msg);
        }
    }

    /**
     * Unlike d, errors are not gated by sDebug.
     */
    public static void e(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg);
        } else {
            DebugLog.e(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
