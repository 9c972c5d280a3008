/*
 * Runs one request on whichever thread calls run(): it lowers that thread's priority, drops a
 * cancelled request, tags its socket traffic, performs it through the executor, then parses the
 * result and posts it to the delivery. An HttpException is first handed to the request's own error
 * parser and then posted. Any other exception is logged, reported with whatever response exists,
 * and wrapped in an HttpException so listeners still receive a single error type. Progress markers
 * use a "pingback-" prefix.
 */
package org.velreren.net.dispatch;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import org.velreren.net.NetLog;
import org.velreren.net.NetworkResponse;
import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.RequestErrorReporter;
import org.velreren.net.response.HttpResponse;

/**
 * Performs the network dispatch of a single request.
 */
public class RequestTask implements Runnable {
    /** The network dispatch to process requests. */
    private final RequestExecutor network;

    /** The request to dispatch. */
    private Request<?> request;

    /** For posting responses and errors. */
    private final ResponseDelivery delivery;

    public RequestTask(Request<?> request, RequestExecutor network, ResponseDelivery delivery) {
        this.request = request;
        this.network = network;
        this.delivery = delivery;
    }

    /**
     * Apply network traffic tag to track network usage
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyTrafficTag(Request<?> request) {
        // TrafficStats.setThreadStatsTag exists from API 14, so older devices skip tagging; the
        // tag is per thread, so it must be set on the thread that performs the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        try {
            // A SecurityException leaves the thread at its current priority, and the request still
            // runs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        } catch (SecurityException e) {
            if (NetLog.DEBUG) {
                e.printStackTrace();
            }
        }

        // Declared outside the try so the generic catch can pass it to the error reporter; it is
        // still null if performRequest threw.
        HttpResponse response = null;
        long start = SystemClock.elapsedRealtime();
        try {
            request.addMarker("pingback-queue-take");
            // A cancelled request is finished without any network call, and nothing is posted for
            // it.
            if (request.isCanceled()) {
                request.finish("pingback-discard-cancelled");
                return;
            }

            applyTrafficTag(request); // apply the traffic tag

            // Perform the network dispatch, catch the return data or error code
            response = network.performRequest(request);
            request.addMarker("pingback-http-complete");

            parseAndDeliver(request, response);

        } catch (HttpException httpError) {
            // Elapsed time to the failure: started at 1000 ms uptime and failed at 1750 ms gives
            // 750.
            httpError.setNetworkTimeMs(
                    SystemClock.elapsedRealtime() - start);
            deliverError(request, httpError);

        } catch (Exception e) {
            // This path skips parseNetworkError and posts a fresh HttpException wrapping the
            // cause.
            NetLog.error(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            RequestErrorReporter.report(request, response, e);
            HttpException httpError = new HttpException(e);
            httpError.setNetworkTimeMs(
                    SystemClock.elapsedRealtime() - start);
            delivery.postError(request, httpError);
        }
    }

    /**
     * Parse the response data, notify delivery to deliver the request response.
     */
    private void parseAndDeliver(Request<?> request, HttpResponse response) {
        try {
            NetworkResponse<?> networkResponse = request.parseNetworkResponse(response);
            request.addMarker("pingback-parse-complete");

            // A parse exception skips both marking and posting the response, and an error is
            // posted instead.
            request.markDelivered();

            delivery.postResponse(request, networkResponse);
        } catch (Exception e) {
            NetLog.error(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            RequestErrorReporter.report(request, response, e);
            HttpException httpError = new HttpException(e);
            delivery.postError(request, httpError);
        }
    }


    private void deliverError(Request<?> request, HttpException error) {
        // The value that parseNetworkError returns is not used; the original error object is what
        // gets posted.
        request.parseNetworkError(error);
        delivery.postError(request, error);
    }
}
