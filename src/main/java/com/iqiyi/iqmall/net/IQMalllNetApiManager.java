/*
 * Singleton that supplies the shared BaseApiManager with this module's base URL and the signing
 * interceptor.
 */
package com.iqiyi.iqmall.net;

import com.iqiyi.mall.net.BaseApiManager;

import okhttp3.Interceptor;

public class IQMalllNetApiManager extends BaseApiManager {

    public static IQMalllNetApiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Interceptor createInterceptor() {
        return new IQMallNetApiParamInterceptor();
    }

    private IQMalllNetApiManager() {
    }

    @Override
    public String createBaseUrl() {
        return IQMallNetConfig.mBaseUrl;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * only once.
     */
    private static final class InstanceHolder {
        private static final IQMalllNetApiManager INSTANCE = new IQMalllNetApiManager();
    }

}
