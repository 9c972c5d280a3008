package org.velreren.net;

import android.content.Context;

import org.velreren.net.cache.Cache;
import org.velreren.net.cache.MemoryCache;
import org.velreren.context.QyContext;
import org.velreren.net.dispatch.RequestExecutor;
import org.velreren.net.dispatch.RequestQueue;
import org.velreren.net.httpdns.OkHttpStackFactory;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.HttpStackFactory;
import org.velreren.net.stack.callback.DnsResultCallback;
import org.velreren.net.stack.listener.ConnectionEventCallback;
import org.velreren.net.thread.ExecutorProvider;

/**
 * Holds the network stack of the process: its context and configuration, and the request queue
 * that {@link Request#sendRequest} uses once {@link #init} has built it (by default over the served
 * OkHttp).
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
        HttpStack stack = netConfig.getStackFactory().createStack(this.context, netConfig);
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

    /**
     * The request queue; the first request of a process whose stack nobody built yet builds it
     * with the default configuration on the application context.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null && QyContext.getAppContext() != null) {
            init(QyContext.getAppContext(), null);
        }
        return requestQueue;
    }

    public ExecutorProvider getExecutorProvider() {
        return netConfig.getExecutorProvider();
    }

    public DnsTimeoutFilter getDnsTimeoutFilter() {
        return netConfig.getDnsTimeoutFilter();
    }

    /** Cache entries older than this server time are stale (0: no global expiry). */
    public long getGlobalExpireTime() {
        return globalExpireTime;
    }

    public void setGlobalExpireTime(long globalExpireTime) {
        this.globalExpireTime = globalExpireTime;
    }

    /**
     * Which hosts are resolved without the DNS timeout.
     */
    public interface DnsTimeoutFilter {
        boolean shouldSkip(String host);
    }

    /**
     * Settings of the stack.
     */
    public static class NetConfig {
        private HttpStackFactory stackFactory = new OkHttpStackFactory();
        private int maxThreads = 5;
        private int coreThreads = 2;
        private boolean fastDispatch;
        private int cacheSize = 64;
        private ExecutorProvider executorProvider;
        private boolean dnsManagerEnabled;
        private int ipv6ConnectTimeout;
        private boolean ipv6FallbackToIpv4;
        private ConnectionEventCallback connectionListener;
        private int dnsMode;
        private DnsResultCallback dnsResultCallback;
        /** By default only IP literals skip the timeout: they need no lookup. */
        private DnsTimeoutFilter dnsTimeoutFilter = host -> host.indexOf(':') >= 0 || host.matches("[0-9.]+");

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

        public ExecutorProvider getExecutorProvider() {
            return executorProvider;
        }

        /** Told of each connection the stack opens (start, end, failure). */
        public ConnectionEventCallback getConnectionListener() {
            return connectionListener;
        }

        public NetConfig setConnectionListener(ConnectionEventCallback connectionListener) {
            this.connectionListener = connectionListener;
            return this;
        }

        /** Time an IPv6 connect may take before IPv4 is tried (0: none); OkHttp fork option. */
        public int getIpv6ConnectTimeout() {
            return ipv6ConnectTimeout;
        }

        public NetConfig setIpv6ConnectTimeout(int ipv6ConnectTimeout) {
            this.ipv6ConnectTimeout = ipv6ConnectTimeout;
            return this;
        }

        /** Whether a failed IPv6 connect falls back to IPv4; OkHttp fork option. */
        public boolean isIpv6FallbackToIpv4() {
            return ipv6FallbackToIpv4;
        }

        public NetConfig setIpv6FallbackToIpv4(boolean ipv6FallbackToIpv4) {
            this.ipv6FallbackToIpv4 = ipv6FallbackToIpv4;
            return this;
        }

        /** Whether lookups go through DnsManager's per-network caches (off by default). */
        public boolean isDnsManagerEnabled() {
            return dnsManagerEnabled;
        }

        public NetConfig setDnsManagerEnabled(boolean dnsManagerEnabled) {
            this.dnsManagerEnabled = dnsManagerEnabled;
            return this;
        }

        /** DnsManager's mode: 0/1 local DNS first, 2 HTTP-DNS, 3 public DNS. */
        public int getDnsMode() {
            return dnsMode;
        }

        public NetConfig setDnsMode(int dnsMode) {
            this.dnsMode = dnsMode;
            return this;
        }

        public NetConfig setExecutorProvider(ExecutorProvider executorProvider) {
            this.executorProvider = executorProvider;
            return this;
        }

        public DnsTimeoutFilter getDnsTimeoutFilter() {
            return dnsTimeoutFilter;
        }

        /** Told the addresses of each lookup the stack makes. */
        public DnsResultCallback getDnsResultCallback() {
            return dnsResultCallback;
        }

        public NetConfig setDnsResultCallback(DnsResultCallback dnsResultCallback) {
            this.dnsResultCallback = dnsResultCallback;
            return this;
        }
    }
}
