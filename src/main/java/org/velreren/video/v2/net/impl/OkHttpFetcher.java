/*
 * Sends one Request synchronously through an OkHttpClient with caching bypassed, and converts the
 * result into a NetResponse that is both dispatched to the callback and returned. The request is
 * copied header by header, and buildRequestBody supplies a text body only for POST and PUT. The
 * status code and message, plus the body string and optional parsed data for successful codes, are
 * then written into a builder. Non-2xx codes and IOExceptions become the response error instead of
 * being thrown.
 */
package org.velreren.video.v2.net.impl;

import android.text.TextUtils;

import app.deviceid.util.FileIoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velreren.video.v2.net.BaseNetClient;
import org.velreren.video.v2.net.NetResponse;
import org.velreren.video.v2.net.Request;

public class OkHttpFetcher extends BaseNetClient {

    /**
     * Shared by every execute call; the no-argument constructor supplies a client built with
     * default settings.
     */
    private final OkHttpClient client;

    public OkHttpFetcher() {
        this(new OkHttpClient.Builder().build());
    }

    public OkHttpFetcher(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public NetResponse<?> execute(Request<?> request, ResponseCallback<?> callback) {
        // 构建okhttp请求
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.url)
                .method(request.method.name(), buildRequestBody(request))
                 // TODO OkHttpClient自身是有缓存的, 如何允许定制? 如Request中配合HeadParams
                .cacheControl(CacheControl.FORCE_NETWORK);
        // header() replaces any earlier value with the same name, so each entry in request.headers
        // produces exactly one header.
        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        okhttp3.Request okRequest = builder.build();

        InputStream inputStream = null;
        NetResponse.NetResponseBuilder<Object> responseBuilder = new NetResponse.NetResponseBuilder<>();
        try {
            // 发送网络请求
            // TODO 目前只是进行了简单的封装, 如何保存当前的Call? 如何从外部取消?
            okhttp3.Call call = client.newCall(okRequest);
            // Blocks the calling thread until the response headers arrive or an IOException is
            // thrown.
            Response response = call.execute();

            // HTTP结果
            int code = response.code();
            String message = response.message();
            responseBuilder.setStatusCode(code);
            responseBuilder.setMessage(message);
            // isSuccessful() covers codes 200 to 299, the same range the HttpURLConnection fetcher
            // checks.
            if (response.isSuccessful()) {
                // 读取结果内容
                inputStream = response.body().byteStream();
                String body = readStream(inputStream);
                responseBuilder.setBody(body);

                if (!TextUtils.isEmpty(body) && request.parser != null) {
                    responseBuilder.setData(request.parser.parse(body));
                }
            } else {
                // 失败, 返回异常
                response.close();
                responseBuilder.setError(new IOException("Unexpected code: " + code + ", message: " + message));
            }
        } catch (IOException e) {
            // Only I/O failures from the call or from reading are caught. Anything thrown while
            // building okRequest happens before the try and reaches the caller.
            responseBuilder.setError(e);
        } finally {
            FileIoUtil.closeQuietly(inputStream);
        }

        // 通知回调
        NetResponse response = responseBuilder.build();
        dispatchResult(response, callback);
        return response;
    }

    /**
     * Returns a body only for POST/PUT, empty when there is no text. For example, "application/json" plus
     * "UTF-8" gives the media type "application/json; charset=UTF-8".
     */
    private RequestBody buildRequestBody(Request<?> request) {
        if (request.method == Request.METHOD.POST || request.method == Request.METHOD.PUT) {
            return RequestBody.create(MediaType.parse(request.contentType + "; charset=" + request.charset),
                    TextUtils.isEmpty(request.body) ? "" : request.body);
        } else {
            // OkHttp's method() rejects a body for GET and requires one for POST and PUT. That is
            // why null is returned here and an empty string is sent above when there is no text.
            return null;
        }
    }
}
