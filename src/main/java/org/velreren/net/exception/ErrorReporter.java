package org.velreren.net.exception;

import org.velreren.net.NetLog;
import org.velreren.net.Request;

/**
 * Logs a network failure of a request attempt: an exception, or an error status.
 */
public class ErrorReporter {

    public static void reportException(Request<?> request, Throwable error) {
        NetLog.warn("request %s failed: %s", request.getUrl(), String.valueOf(error));
    }

    public static void reportStatusCode(Request<?> request, int statusCode) {
        NetLog.warn("request %s answered %d", request.getUrl(), statusCode);
    }
}
