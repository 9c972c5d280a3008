/*
 * Gives the agent one process-wide SyncLogSink, created when the class loads, plus static warning
 * and error shortcuts that forward to it.
 */
package com.velreren.qyapm.agent.logger;

public class LogFacade {

    private static SyncLogSink instance = new SyncLogSink();

    public static SyncLogSink getLogger() {
        return instance;
    }

    public static void logWarning(String text) {
        LogFacade.getLogger().logWarning(text);
    }

    public static void logError(String text) {
        LogFacade.getLogger().logError(text);
    }
}
