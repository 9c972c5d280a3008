/*
 * Hands finished requests back to the handler's thread for their listener callbacks. Each post
 * method first adds a marker on the calling thread, then queues a runnable. On the handler's
 * thread the runnable checks cancellation before anything else. Otherwise exactly one deliver call
 * runs, followed by finish("done").
 */
package org.velreren.net.dispatch;

import android.os.Handler;

import org.velreren.net.NetworkResponse;
import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;

/**
 * Posts parsed responses and errors to the handler's thread (the main thread), where the request
 * hands them to its listener and then finishes.
 */
public class ResponseDelivery {

    private final Handler handler;

    public ResponseDelivery(Handler handler) {
        this.handler = handler;
    }

    public void postResponse(final Request<?> request, final NetworkResponse<?> response) {
        request.addMarker("post-response");
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                // Cancellation is checked when the runnable runs, not when it is posted, so a
                // request canceled while the runnable waits in the queue is only finished and its
                // listener hears nothing.
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                    return;
                }
                // A null response becomes an error, so the listener still hears exactly once. A
                // response that is not a success hands over its own error field.
                if (response == null) {
                    ((Request) request).deliverError(new HttpException("no response"));
                } else if (response.isSuccess()) {
                    ((Request) request).deliverResponse(response);
                } else {
                    request.deliverError(response.error);
                }
                request.finish("done");
            }
        });
    }

    public void postError(final Request<?> request, final HttpException error) {
        request.addMarker("post-error");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same rule as in postResponse: a request canceled after posting is finished
                // without delivering the error.
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                    return;
                }
                request.deliverError(error);
                request.finish("done");
            }
        });
    }
}
