/*
 * Writes one error log line, including the throwable, for a failed request.
 */
package org.velreren.net.exception;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.response.HttpResponse;

/**
 * Logs an unexpected failure while running or parsing a request.
 */
public class RequestErrorReporter {

    /**
     * Either argument may be null: a null request logs a null URL and error code 0, and a null
     * response logs the status as "none".
     */
    public static void report(Request<?> request, HttpResponse response, Throwable error) {
        NetLog.error(error, "request failed url=%s status=%s code=%d", request == null ? null : request.getUrl(),
                response == null ? "none" : String.valueOf(response.statusCode),
                request == null ? 0 : request.getErrorCode());
    }
}
