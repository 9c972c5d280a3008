package org.velreren.android.pingback.errorhandler;

/**
 * A callback to report logs.
 */
public interface LogReporter {
    /**
     * Takes the reporting caller, its arguments and the throwable. assureChannel and flag are
     * passed through for the implementation to read.
     */
    void report(String caller, String arguments, Throwable stacktrace, boolean assureChannel, int flag);
}
