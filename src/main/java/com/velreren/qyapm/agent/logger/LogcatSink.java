/*
 * Writes agent log lines to Android logcat under the tag qyapm-agent, keeping only lines at or
 * above a minimum level.
 */
package com.velreren.qyapm.agent.logger;

import android.util.Log;

public class LogcatSink implements LogSink {

    private static final int DEFAULT_LEVEL = Log.DEBUG;

    private int level;

    public LogcatSink() {
        level = DEFAULT_LEVEL;
    }

    @Override
    public void logWarning(String log) {
        // With the default Log.DEBUG level both checks pass, because DEBUG ranks below both WARN
        // and ERROR.
        if (level <= Log.WARN) {
            Log.e("qyapm-agent", log);
        }
    }

    @Override
    public void logError(String log) {
        if (level <= Log.ERROR) {
            Log.e("qyapm-agent", log);
        }
    }
}
