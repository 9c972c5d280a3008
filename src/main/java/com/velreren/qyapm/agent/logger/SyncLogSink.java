/*
 * Passes warning and error calls to a wrapped logcat sink while holding this instance's lock, so
 * concurrent callers write one line at a time.
 */
package com.velreren.qyapm.agent.logger;

public class SyncLogSink implements LogSink {

    private LogSink sink;

    public SyncLogSink() {
        sink = new LogcatSink();
    }

    @Override
    public void logWarning(String log) {
        synchronized (this) {
            sink.logWarning(log);
        }
    }

    @Override
    public void logError(String log) {
        synchronized (this) {
            sink.logError(log);
        }
    }
}
