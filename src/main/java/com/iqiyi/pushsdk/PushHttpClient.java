/*
 * Sends asynchronous GET requests for push code through one OkHttp client per instance. The
 * constructor builds a fixed thread pool, lets even its core threads exit after 20 idle seconds,
 * and gives it to OkHttp's dispatcher. The client uses 30-second connect, read and write timeouts,
 * retries on connection failure, and keeps up to ten idle connections for 30 seconds. Callers use
 * enqueueRequestSafely, and responses or failures arrive on the supplied Callback.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import com.iqiyi.pushsdk.log.PushLog;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PushHttpClient {
    private static int maxIdleConnections = 10;
    private Dispatcher dispatcher;
    private ThreadPoolExecutor executor;
    private final OkHttpClient client;

    public PushHttpClient() {
        ConnectionPool connectionPool = new ConnectionPool(maxIdleConnections, 30, TimeUnit.SECONDS);
        // Twice the processor count plus one; for example, 4 cores give a pool of 9 threads.
        int max = Runtime.getRuntime().availableProcessors() * 2 + 1;
        PushLog.log("core thread pool size is " + max);
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(max);
        this.executor.setKeepAliveTime(20, TimeUnit.SECONDS);
        this.executor.allowCoreThreadTimeOut(true);
        this.dispatcher = new Dispatcher(this.executor);
        this.client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).connectionPool(connectionPool).retryOnConnectionFailure(true).dispatcher(this.dispatcher).build();
    }

    protected void enqueueRequest(Context context, String url, Callback callback) throws IOException {
        Request.Builder builder = new Request.Builder();
        // A null url returns silently and the callback is never invoked.
        if (url == null) {
            return;
        }
        PushLog.log("start request : " + url);
        builder.url(url);
        this.client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Swallows IOException after printing its stack trace, so the caller gets no signal that the
     * request was not enqueued.
     */
    public void enqueueRequestSafely(Context context, String url, Callback callback) {
        try {
            enqueueRequest(context, url, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
