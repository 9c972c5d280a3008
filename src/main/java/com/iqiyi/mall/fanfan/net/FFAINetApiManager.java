/*
 * Singleton API manager that supplies BaseApiManager with a fixed base URL and an OkHttp
 * interceptor that sets multipart/form-data as the Content-Type of every request. The instance
 * lives in a holder class, so the JVM's class initialization creates it once, on first use.
 */
package com.iqiyi.mall.fanfan.net;

import com.iqiyi.mall.net.BaseApiManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FFAINetApiManager extends BaseApiManager {

    public static FFAINetApiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // header() replaces any Content-Type that is already set rather than adding a
                // second one.
                builder.header("Content-Type", "multipart/form-data");
                return chain.proceed(builder.build());
            }
        };
    }

    private FFAINetApiManager() {}

    @Override
    public String createBaseUrl() {
        return "http://ai.service.example/";
    }

    private static final class InstanceHolder {
        private static final FFAINetApiManager INSTANCE = new FFAINetApiManager();
    }
}
