/*
 * Contract for log back ends, with separate warning and error entry points.
 */
package com.velreren.qyapm.agent.logger;

public interface LogSink {

    void logWarning(String log);

    void logError(String log);
}
