/*
 * Hands out Retrofit service clients per interface class. Each client is built through an
 * anonymous ApiFactoryImpl on first request and reused afterwards. Subclasses decide the server
 * address and interceptor through createBaseUrl and createInterceptor, which the factory consults
 * each time it builds a client.
 */
package com.iqiyi.mall.net;

import androidx.collection.LruCache;

import okhttp3.Interceptor;

public abstract class BaseApiManager {

    /**
     * Holds at most 10 clients keyed by interface class; asking for an eleventh distinct class
     * evicts the least recently used one, which is rebuilt if it is requested again.
     */
    private LruCache<Class, Object> apiCache = new LruCache<>(10);
    private IApiFactory apiFactory = new ApiFactoryImpl() {
        // createBaseUrl is evaluated as the getProperty default argument, so it still runs even
        // when the property is set.
        @Override
        public String getBaseUrl() {
            // The setting api.base.url (a system property) points every API at one server, e.g. the stand-in.
            return System.getProperty("api.base.url", createBaseUrl());
        }

        @Override
        public Interceptor getInterceptor() {
            return createInterceptor();
        }
    };

    public abstract String createBaseUrl();

    public abstract Interceptor createInterceptor();

    protected BaseApiManager() {
    }

    /**
     * Returns the cached client for clazz, or builds and caches one; the unchecked cast holds
     * because each entry was made from its own key class.
     */
    public <T> T getApi(Class<T> clazz) {
        Object object = apiCache.get(clazz);
        if (object == null) {
            object = apiFactory.makeApiClient(clazz);
            apiCache.put(clazz, object);
        }

        return (T) object;
    }
}
