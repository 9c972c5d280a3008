/*
 * Static logging facade used across the library. Each level method forwards to the current
 * IPingbackLogger only while that logger's isDebug reports true, and logException always forwards.
 * setDebug pushes the flag into the current logger and also records it locally.
 */
package org.velreren.android.pingback.internal.log;

import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * 日志入口，实际输出交给可通过 setLogger 替换的 {@link IPingbackLogger}.
 */
public class PingbackLogger {

    private static IPingbackLogger logger = new AndroidLogger();

    /**
     * A null argument is ignored. After a swap, the new logger's own isDebug decides gating,
     * because the local flag is not passed on.
     */
    public static void setLogger(IPingbackLogger newLogger) {
        if (newLogger != null) {
            logger = newLogger;
        }
    }

    /**
     * Read only by isDebugEnabled. Gating goes through isEnabled instead, so the two can differ
     * after setLogger.
     */
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void info(String tag,  Object... stringItems) {
        if (isEnabled()) {
            logger.i(tag, stringItems);
        }
    }

    public static void verbose(String tag,  Object... stringItems) {
        if (isEnabled()) {
            logger.v(tag, stringItems);
        }
    }

    public static void warn(String tag,  Object... stringItems) {
        if (isEnabled()) {
            logger.w(tag, stringItems);
        }
    }



    public static void debug(String tag, Object... stringItems) {
        if (isEnabled()) {
            logger.d(tag, stringItems);
        }
    }

    public static void error(String tag,  Object... stringItems) {
        if (isEnabled()) {
            logger.e(tag, stringItems);
        }
    }


    // 不受日志开关限制
    public static void logException(String tag,  Throwable throwable) {
          logger.logException(tag, throwable);
    }

    public static boolean isEnabled() {
        return logger != null && logger.isDebug();
    }


    public static void setDebug(boolean debug) {
        if (logger != null) {
            logger.setDebug(debug);
        }
        debugEnabled = debug;
    }

    /**
     * Unlike logException, this Throwable overload is gated by the debug flag.
     */
    public static void error(String tag,  Throwable throwable) {
        if (isEnabled()) {
            logger.logException(tag, throwable);
        }
    }

    public static void warn(String tag,  Throwable throwable) {
        if (isEnabled()) {
            logger.w(tag, throwable);
        }
    }


}
