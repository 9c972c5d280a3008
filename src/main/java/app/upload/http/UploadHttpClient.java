/*
 * Sends upload requests through one lazily built OkHttp client shared by every caller. The client
 * carries fixed timeouts, a connection pool, the host interceptor followed by a RetryInterceptor
 * allowing three retries, and a dispatcher on eight threads. sendAsync turns RequestParams into a
 * request whose body reports progress, enqueues it and maps each outcome to an UploadCallback
 * success or error code. sendSync runs the same kind of request on the calling thread and returns
 * the raw response.
 */
package app.upload.http;

import app.upload.callback2.UploadCallback;
import app.upload.util.UploadLogger;

import com.iqiyi.sdk.cloud.upload.http.entity.ProgressRequestBody;
import com.iqiyi.sdk.cloud.upload.http.entity.RequestParams;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadHttpClient {
    //静态持有类，首次使用时才创建client
    private static class ClientHolder {
        //默认重试三次，可配置
        private static final RetryInterceptor retryInterceptor = new RetryInterceptor(3);
        //最多保留8个空闲连接，空闲连接保活30秒
        private static final ConnectionPool connectionPool = new ConnectionPool(8, 30, TimeUnit.SECONDS);
        //最大并发请求数，可根据实际需要定制
        private static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);
        /**
         * Running calls are bounded by the eight pool threads, and the Dispatcher's own total and
         * per-host limits still apply on top.
         */
        private static final Dispatcher dispatcher = new Dispatcher(executor);

        /**
         * Interceptors run in the order added, so the host interceptor handles each call once
         * while all retries happen below it, and every retried attempt is again subject to the
         * 30-second connect, read and write timeouts.
         */
        private static final OkHttpClient client = new OkHttpClient.Builder()
                //拉取连接超时时间（三次握手结束的时间）
                .connectTimeout(30, TimeUnit.SECONDS)
                //读数据超时时间（读取到服务端返回结果的时间）
                .readTimeout(30, TimeUnit.SECONDS)
                //写数据超时时间（写完数据的时间）
                .writeTimeout(30, TimeUnit.SECONDS)
                //连接池（socket可复用）
                .connectionPool(connectionPool)
                //添加重试拦截器
                .addInterceptor(new UploadHostInterceptor())
                .addInterceptor(retryInterceptor)
                //配置分发器
                .dispatcher(dispatcher)
                .build();
    }

    //供外部获取client的方法
    public static OkHttpClient getClient() {
        // The first call loads ClientHolder, whose static fields the JVM initializes once even
        // under concurrent callers.
        return ClientHolder.client;
    }

    /*
     * 异步发起请求
     */
    public static void sendAsync(Object requestTag, RequestParams requestParams, final UploadCallback callback) {
        final Request.Builder requestBuilder = new Request.Builder();

        // A null RequestParams returns without touching callback, so the caller receives no result
        // at all.
        if (requestParams == null) {
            return;
        }

        // Collects a trace that is passed as errorMsg on the HTTP error paths, while the onFailure
        // path passes null instead.
        final StringBuilder builder = new StringBuilder();
        builder.append("\nUploadClient sendAsyRequest, params " + requestParams.toString());
        UploadLogger.debug("UploadClient", "sendAsyRequest, params " + requestParams.toString());

        if (requestTag != null) {
            requestBuilder.tag(requestTag);
        }

        Headers headers = requestParams.getHeadersWithParams();
        if (headers != null) {
            requestBuilder.headers(headers);
        }

        RequestBody requestBody = null;
        try {
            requestBody = requestParams.getRequestBodyWithParams();
        } catch (IOException e) {
            callback.onFail(102, null);
            e.printStackTrace();
        }

        if (requestBody != null) {
            // Wrapping the body lets callback.onProgress follow the upload as the body is written;
            // a request built without a body sends no progress reports.
            ProgressRequestBody fileRequestBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(int progress, long totalSize, boolean done) {
                    callback.onProgress(progress);
                }
            });
            requestBuilder.post(fileRequestBody);
        }

        requestBuilder.url(requestParams.getUrlWithQueryString());
        final Request request = requestBuilder.build();
        // enqueue returns at once, and the Callback methods run later on a dispatcher thread, not
        // the caller's.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                builder.append("\nUploadClient call onFailure, " + e.toString());
                // Exact class comparison: only a plain SocketTimeoutException becomes 209, and any
                // other IOException, subclasses included, becomes 208.
                if (SocketTimeoutException.class.equals(e.getClass())) {
                    callback.onFail(209, null);
                } else {
                    callback.onFail(208, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx response becomes onSuccess with the body text and 408 becomes 209. Any
                // other code becomes 208, so the 1111 response RetryInterceptor builds lands on
                // 208.
                if ((response != null)) {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory as text.
                        String responseBody = response.body().string();
                        callback.onSuccess(responseBody);
                        response.body().close();
                    } else if (response.code() == 408) {

                        builder.append("\nUploadClient sendAsyRequest onResponse 408, response is "
                                + response.toString());

                        callback.onFail(209, builder.toString());
                    } else {

                        builder.append("\nUploadClient sendAsyRequest onResponse meet http error, response is "
                                + response.toString());

                        callback.onFail(208, builder.toString());
                    }
                } else {

                    builder.append("\nUploadClient sendAsyRequest null response");

                    callback.onFail(202, builder.toString());
                }
            }
        });
    }

    /**
     * 同步请求
     */
    public static Response sendSync(Object requestTag, RequestParams requestParams) throws IOException {
        // Runs on the calling thread with no progress wrapping. IOExceptions from body building or
        // execute propagate, and null params return null. The caller must close the returned
        // response.
        final Request.Builder requestBuilder = new Request.Builder();
        if (requestParams == null) {
            return null;
        }
        UploadLogger.debug("start request : " + requestParams.toString());

        requestBuilder.tag(requestTag);
        Headers headers = requestParams.getHeadersWithParams();
        if (headers != null)
            requestBuilder.headers(headers);

        RequestBody requestBody = requestParams.getRequestBodyWithParams();
        if (requestBody != null)
            requestBuilder.post(requestBody);
        requestBuilder.url(requestParams.getUrlWithQueryString());
        Request request = requestBuilder.build();
        return getClient().newCall(request).execute();
    }
}
