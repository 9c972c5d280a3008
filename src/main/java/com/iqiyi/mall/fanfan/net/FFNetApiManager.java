/*
 * Gives BaseApiManager the mall host as base URL and FFNetApiParamInterceptor as interceptor, and
 * exposes one shared instance through getInstance.
 */
package com.iqiyi.mall.fanfan.net;

import com.iqiyi.mall.net.BaseApiManager;

import okhttp3.Interceptor;

public class FFNetApiManager extends BaseApiManager {

    public static FFNetApiManager getInstance() {
        return FFNetApiManager.InstanceHolder.INSTANCE;
    }

    @Override
    public Interceptor createInterceptor() {
        return new FFNetApiParamInterceptor();
    }

    private FFNetApiManager() {
        super();
    }

    @Override
    public String createBaseUrl() {
        return "https://mall.iqiyi.com";
    }

    /**
     * The holder creates INSTANCE once, through class initialization on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        private static final FFNetApiManager INSTANCE = new FFNetApiManager();
    }


}
