/*
 * Forwards events, loggability checks and log calls to one static sink. With no sink, events and
 * messages are dropped and isLoggable returns false.
 */
package org.velreren.basecore.log;

import java.util.Map;

public class LogDispatcher {

    public static void recordEvent(String name, Map<String, String> values) {
        if (sink != null) {
            sink.onEvent(name, values);
        }
    }


    private static LogSink sink;

    public static boolean isLoggable(int level, String tag) {
        if (sink != null) {
            return sink.isLoggable(level, tag);
        }
        return false;
    }

    /**
     * flags reaches the sink as its stackLevel argument.
     */
    public static void log(int priority, String tag, String msg, Throwable tr, int flags) {
        if (sink != null) {
            sink.log(priority, tag, msg, tr, flags);
        }
    }
}
