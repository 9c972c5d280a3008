/*
 * Receives named events with string maps, loggability queries by priority and tag, and log
 * messages with a throwable and stack level.
 */
package org.velreren.basecore.log;

import java.util.Map;

public interface LogSink {

    public void onEvent(String name, Map<String, String> values);

    public boolean isLoggable(int priority, String tag);

    public void log(int priority, String tag, String msg, Throwable tr, int stackLevel);

}
