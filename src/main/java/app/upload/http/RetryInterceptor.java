/*
 * Re-sends a request until a 2xx response arrives or the retry budget is spent. intercept calls
 * proceedSafely, which turns an IOException into null and records it in the fields. It loops while
 * the result is null or unsuccessful. When nothing came back, it rethrows the recorded exception
 * or builds an empty response from the recorded code and message.
 */
package app.upload.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

//重试拦截器，这里简单实现，支持重试次数配置就满足需求
public class RetryInterceptor implements Interceptor {
    /**
     * Counts retries after the first attempt, so 3 allows four calls of chain.proceed per request.
     */
    public int maxRetry;
    private int responseCode = 0;
    private String errorMessage = "";
    private IOException lastException;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Returns null instead of throwing, leaving the exception, the code 1111 and the message in
     * the fields for intercept.
     */
    public Response proceedSafely(Chain chain, Request request) {
        Response proceed = null;//需要手动处理异常尤其是超时异常
        try {
            proceed = chain.proceed(request);
        } catch (IOException ex) {
            ex.printStackTrace();
            lastException = ex;
            responseCode = 1111;//自定义网络异常码
            errorMessage = ex.toString();
        }
        return proceed;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //处理涉及io读写过程需要手动捕捉异常进行处理
        Response response = proceedSafely(chain, request);
        //出现异常时response为null，否则按照服务端返回的结果是否成功决定是否需要重试
        int retryTime = 0;
        // With maxRetry 3 and every call failing, retryTime runs 1 to 3, giving four attempts in
        // all.
        while ((response == null || !response.isSuccessful()) && retryTime < maxRetry) {
            retryTime++;
            Log.e("RetryIntercepter", "maxRetry:" + maxRetry + ", retryTime:" + retryTime);
            // Closing releases the failed response's connection before the next attempt.
            if (response != null) {
                response.close();
            }
            response = proceedSafely(chain, request);
        }
        //重试后仍没有响应：有异常则抛出，否则构造一个带自定义错误码的空响应
        if (response == null) {
            if (lastException != null) {
                throw lastException;
            }
            // Reached when no exception was recorded, so the caller gets a non-2xx response
            // instead of null.
            Response.Builder builder = new Response.Builder();
            builder.request(request);
            ResponseBody body = new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public long contentLength() {
                    return 0;
                }

                @Override
                public BufferedSource source() {
                    return null;
                }
            };
            builder.body(body);
            builder.protocol(Protocol.HTTP_1_1);
            builder.message(errorMessage);
            builder.code(responseCode);
            return builder.build();
        }
        return response;
    }
}
