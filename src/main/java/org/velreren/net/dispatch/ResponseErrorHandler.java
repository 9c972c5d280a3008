/*
 * Callback that receives a failed request, its response status and the exception that caused it.
 */
package org.velreren.net.dispatch;

import org.velreren.net.NetworkResponse;
import org.velreren.net.Request;

public interface ResponseErrorHandler {
    public void deliverError(final Request<?> request,
            final NetworkResponse<?> responseStatus, Exception exception);
}
