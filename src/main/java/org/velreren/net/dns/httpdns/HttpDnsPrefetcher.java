/*
 * Runs each lookup as a task on the shared thread pool's executor, so prefetch returns at once and
 * callbacks arrive on a pool thread. A task asks the config for the host. It writes a non-null
 * result first to the primary cache, then to the fallback cache, under the network key read when
 * the answer arrives. It then reports success or failure to the optional callback.
 */
package org.velreren.net.dns.httpdns;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import org.velreren.net.NetLog;
import org.velreren.net.dns.DnsCacheLayer;
import org.velreren.net.dns.DnsCallback;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.thread.ThreadPoolManager;

import qiyi.extension.DnsResult;

/**
 * Fetches hosts' addresses from the HTTP-DNS service in the background and stores them in the
 * HTTP-DNS cache (and its fallback cache) under the current network's key.
 */
public class HttpDnsPrefetcher {
    private final Executor executor;
    private final DnsCacheLayer cache;
    private final DnsCacheLayer fallbackCache;
    private final NetworkKeyManager keyManager;
    private final HttpDnsConfig config;

    public HttpDnsPrefetcher(DnsCacheLayer cache, DnsCacheLayer fallbackCache, NetworkKeyManager keyManager,
                             HttpDnsConfig config) {
        this.executor = ThreadPoolManager.getInstance().getExecutor();
        this.cache = cache;
        this.fallbackCache = fallbackCache;
        this.keyManager = keyManager;
        this.config = config;
    }

    public void prefetch(final String host, final DnsCallback callback) {
        // Null or empty hosts are dropped here, and the callback is not called for them.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        executor.execute(() -> {
            DnsResult result = null;
            try {
                result = config.queryHttpDns(host);
            } catch (IOException e) {
                NetLog.debug("http dns failed for %s: %s", host, e);
            }
            // Without a primary cache nothing is stored, not even in the fallback cache, and the
            // callback is told of failure.
            if (result != null && cache != null) {
                String key = keyManager.getCurrentKey();
                cache.putDns(key, host, result);
                if (fallbackCache != null) {
                    fallbackCache.putDns(key, host, result);
                }
                if (callback != null) {
                    callback.onPrefetchSuccess(host, result);
                }
            } else if (callback != null) {
                callback.onPrefetchFailure(host);
            }
        });
    }

    /**
     * Each host becomes its own task, so callbacks for different hosts may arrive in any order and
     * at the same time. A null list does nothing.
     */
    public void prefetchAll(List<String> hosts, DnsCallback callback) {
        if (hosts == null) {
            return;
        }
        for (String host : hosts) {
            prefetch(host, callback);
        }
    }
}
