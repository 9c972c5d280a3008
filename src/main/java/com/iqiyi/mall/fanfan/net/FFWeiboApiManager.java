/*
 * Supplies the network base with a fixed Weibo host and an interceptor that forwards each request
 * untouched. One shared instance is handed out through a lazily loaded holder class.
 */
package com.iqiyi.mall.fanfan.net;

import com.iqiyi.mall.net.BaseApiManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * API client for the Weibo open API (users/show, friendships/show): plain GETs, not signed, answered
 * with Weibo's own beans.
 */
public class FFWeiboApiManager extends BaseApiManager {

    public static FFWeiboApiManager getInstance() {
        // The holder class is loaded on the first call, so the instance is built once without any
        // locking.
        return InstanceHolder.INSTANCE;
    }

    private FFWeiboApiManager() {
        super();
    }

    @Override
    public Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // No headers or parameters are added; the request goes out exactly as the caller
                // built it.
                return chain.proceed(chain.request());
            }
        };
    }

    @Override
    public String createBaseUrl() {
        return "https://api.weibo.com";
    }

    private static final class InstanceHolder {
        private static final FFWeiboApiManager INSTANCE = new FFWeiboApiManager();
    }
}
