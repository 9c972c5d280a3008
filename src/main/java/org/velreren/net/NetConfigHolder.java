package org.velreren.net;

import android.content.Context;

import org.velreren.net.cache.Cache;
import org.velreren.net.cache.MemoryCache;
import org.velreren.net.dispatch.RequestExecutor;
import org.velreren.net.dispatch.RequestQueue;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.HttpStackFactory;

/**
 * Holds the network stack of the process: its context and configuration, and the request queue
 * that {@link Request#sendRequest} uses once {@link #init} has built it.
 */
public class NetConfigHolder {

    private static final NetConfigHolder INSTANCE = new NetConfigHolder();

    private Context context;
    private NetConfig netConfig = new NetConfig();
    private volatile RequestQueue requestQueue;
    private long globalExpireTime;

    public static NetConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the stack once: the HTTP stack from the configuration's factory, the executor over
     * it, the cache and the request queue, and starts the queue. Later calls keep the first stack.
     */
    public synchronized void init(Context context, NetConfig config) {
        if (requestQueue != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (config != null) {
            this.netConfig = config;
        }
        HttpStackFactory factory = netConfig.getStackFactory();
        if (factory == null) {
            throw new IllegalStateException("no HttpStackFactory configured");
        }
        HttpStack stack = factory.createStack(this.context, netConfig);
        RequestExecutor executor = new RequestExecutor(stack);
        Cache cache = new MemoryCache(netConfig.getCacheSize());
        RequestQueue queue = new RequestQueue(cache, executor, netConfig.getMaxThreads(),
                netConfig.getCoreThreads(), netConfig.isFastDispatch());
        queue.start();
        requestQueue = queue;
    }

    public Context getContext() {
        return context;
    }

    public NetConfig getNetConfig() {
        return netConfig;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** Cache entries older than this server time are stale (0: no global expiry). */
    public long getGlobalExpireTime() {
        return globalExpireTime;
    }

    public void setGlobalExpireTime(long globalExpireTime) {
        this.globalExpireTime = globalExpireTime;
    }

    /**
     * Settings of the stack.
     */
    public static class NetConfig {
        private HttpStackFactory stackFactory;
        private int maxThreads = 5;
        private int coreThreads = 2;
        private boolean fastDispatch;
        private int cacheSize = 64;

        public HttpStackFactory getStackFactory() {
            return stackFactory;
        }

        public NetConfig setStackFactory(HttpStackFactory stackFactory) {
            this.stackFactory = stackFactory;
            return this;
        }

        public int getMaxThreads() {
            return maxThreads;
        }

        public NetConfig setMaxThreads(int maxThreads) {
            this.maxThreads = maxThreads;
            return this;
        }

        public int getCoreThreads() {
            return coreThreads;
        }

        public NetConfig setCoreThreads(int coreThreads) {
            this.coreThreads = coreThreads;
            return this;
        }

        public boolean isFastDispatch() {
            return fastDispatch;
        }

        public NetConfig setFastDispatch(boolean fastDispatch) {
            this.fastDispatch = fastDispatch;
            return this;
        }

        public int getCacheSize() {
            return cacheSize;
        }
    }
}
