/*
 * Sends one Request synchronously over HttpURLConnection and turns the outcome into a NetResponse,
 * which is passed to dispatchResult with the callback and also returned. The connection is
 * configured from the request, connected, and given a body for POST or PUT. The status, headers
 * and, for 2xx codes only, the body text and optional parsed data are then copied into a builder.
 * Failures are stored as the response error rather than thrown.
 */
package org.velreren.video.v2.net.impl;

import android.text.TextUtils;

import app.deviceid.util.FileIoUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.velreren.video.v2.net.BaseNetClient;
import org.velreren.video.v2.net.NetResponse;
import org.velreren.video.v2.net.Request;

/**
 * 使用HttpUrlConnection来进行网络的请求与返回
 */
public class HttpUrlConnectionFetcher extends BaseNetClient {

    /**
     * Runs entirely on the calling thread; the caller gets the same NetResponse object that the
     * callback receives.
     */
    @Override
    public NetResponse<?> execute(Request<?> request, ResponseCallback<?> callback) {
        NetResponse.NetResponseBuilder<Object> responseBuilder = new NetResponse.NetResponseBuilder<>();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(request.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setUseCaches(false);

            for (Map.Entry<String, String> next : request.headers.entrySet()) {
                connection.setRequestProperty(next.getKey(), next.getValue());
            }
            // Output must be enabled before connect(); without it, getOutputStream() below throws
            // for a POST or PUT body.
            if (request.method == Request.METHOD.POST || request.method == Request.METHOD.PUT) {
                // 开启写权限
                connection.setDoOutput(true);
                // 开启读权限
                connection.setDoInput(true);
            }
            connection.connect();

            // 写
            if (!TextUtils.isEmpty(request.body) && (request.method == Request.METHOD.POST || request.method == Request.METHOD.PUT)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), request.charset));
                writer.write(request.body);
                // Closing the writer flushes the encoded body. This must happen before
                // getResponseCode(), which completes the request and waits for the reply.
                writer.close();
            }

            // 读
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            responseBuilder.setStatusCode(code);
            responseBuilder.setMessage(message);

            // 结果
            for (Map.Entry<String, List<String>> next : connection.getHeaderFields().entrySet()) {
                // Each header's value list is stored through List.toString, so a single value
                // "text/html" becomes "[text/html]".
                responseBuilder.putHeader(next.getKey(), next.getValue().toString());
            }
            // Only codes 200 to 299 read a body. For example, 404 with "Not Found" leaves body and
            // data unset and records the error "Unexpected code: 404, message: Not Found".
            if (code >= 200 && code < 300) {
                inputStream = connection.getInputStream();
                String body = readStream(inputStream);
                responseBuilder.setBody(body);

                // Data stays unset when the body is empty or no parser was given.
                if (!TextUtils.isEmpty(body) && request.parser != null) {
                    responseBuilder.setData(request.parser.parse(body));
                }
            } else {
                responseBuilder.setError(new IOException("Unexpected code: " + code + ", message: " + message));
            }
        } catch (IOException | IllegalArgumentException e) {
            // Malformed URLs, I/O failures and IllegalArgumentException from setup end up in the
            // response instead of reaching the caller.
            responseBuilder.setError(e);
        } finally {
            // Runs on success and failure alike. inputStream is still null unless a 2xx body was
            // opened, and disconnect releases the connection.
            FileIoUtil.closeQuietly(inputStream);

            if (connection != null) {
                connection.disconnect();
            }
        }

        NetResponse response = responseBuilder.build();
        dispatchResult(response, callback);
        return response;
    }
}
