package org.velreren.net.dns;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.ConnectionPreCreator;
import okhttp3.EventListener;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.NetLog;
import org.velreren.net.NetworkMonitor;
import org.velreren.net.dispatch.SuperPipeIpResolver;
import org.velreren.net.prefetch.PrefetchHostConfig;
import org.velreren.net.thread.ThreadPoolManager;
import org.velreren.net.toolbox.NetworkUtils;

import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

/**
 * Resolves hosts from a per-network cache, then the system resolver, then a fallback cache chain.
 * It re-prefetches hosts when the network changes or a call fails with a network error. Obtain it
 * via getInstance() and call init() once before any lookup, since hostCache and networkKeyManager
 * are null until then.
 */
public class DnsManager extends EventListener implements QYDns, NetworkStatusListener, DnsSource {
    private QYDns systemResolver;
    /**
     * Only the keys are used. They are the recently resolved video hosts, capped at 10, and are
     * added to the network-change prefetch list.
     */
    private LruCache<String, String> hostCache;
    private DnsCache localDnsCache = null;
    private DnsCache httpDnsCache = null;
    private DnsCache publicDnsCache = null;
    private DnsCacheNode primaryCache = null;
    private DnsCacheNode secondaryCache = null;
    private DnsCacheNode tertiaryCache = null;
    private DnsCache activeCache = null;
    private DnsCacheNode fallbackCache = null;
    private NetworkKeyManager networkKeyManager;
    // DNS mode: 0 and 1 use local DNS, 2 uses HTTP DNS, 3 uses public DNS
    private int dnsMode = 0;
    private org.velreren.net.dns.publicdns.PublicDnsPrefetcher publicPrefetcher;
    private org.velreren.net.dns.httpdns.HttpDnsPrefetcher httpPrefetcher;
    private DnsPrefetcher localPrefetcher;
    private ConnectionPreCreator connectionPreCreator;
    private ConnectionPoolCleaner connectionPoolCleaner;
    private List<PrefetchHostConfig> prefetchHosts = null;

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final DnsManager INSTANCE = new DnsManager();
    }

    public static DnsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DnsManager() {
    }

    // Throttle interval for network-change-triggered prefetch, in milliseconds.
    private static final long THROTTLE_INTERVAL_MS = 300L;
    /**
     * Shared by the network-change throttle and prefetchLocal(List), so a batch local prefetch
     * also suppresses a network-change prefetch for the next 300 ms.
     */
    private AtomicLong lastPrefetchTime = new AtomicLong(0);

    // Timestamps of the last HTTP DNS and public DNS batch prefetch.
    private AtomicLong lastHttpPrefetchTime = new AtomicLong(0);
    private AtomicLong lastPublicPrefetchTime = new AtomicLong(0);

    /**
     * Must run after configureCaches. Each prefetcher captures the cache references as they are
     * now, and a cache the current mode did not create is passed as null.
     */
    private void initPrefetchers(DnsConfig config) {
        localPrefetcher = new DnsPrefetcher(localDnsCache, secondaryCache, systemResolver, networkKeyManager);

        // Use provided HTTP DNS config, or default config if not provided
        org.velreren.net.dns.httpdns.HttpDnsConfig httpDnsConfig = config.httpDnsConfig;
        if (httpDnsConfig == null) {
            httpDnsConfig = new org.velreren.net.dns.httpdns.DefaultHttpDnsConfig();
        }
        httpPrefetcher = new org.velreren.net.dns.httpdns.HttpDnsPrefetcher(httpDnsCache, primaryCache, networkKeyManager, httpDnsConfig);

        publicPrefetcher = new org.velreren.net.dns.publicdns.PublicDnsPrefetcher(publicDnsCache, tertiaryCache, networkKeyManager);
    }

    /**
     * Call once before use. The order matters: key manager, then caches, then prefetchers that
     * capture those caches, and last the network listener, whose callback uses all of them.
     */
    public void init(final DnsConfig config) {
        hostCache = new LruCache<>(10);
        systemResolver = config.systemResolver;
        dnsMode = config.dnsMode;
        primaryCache = config.httpCache;
        secondaryCache = config.publicCache;
        connectionPreCreator = config.connectionPreCreator;
        connectionPoolCleaner = config.connectionPoolCleaner;
        prefetchHosts = config.prefetchHosts;

        if (systemResolver == null) {
            systemResolver = new SystemDns();
        }

        networkKeyManager = new NetworkKeyManager(NetConfigHolder.getInstance().getContext());
        long cacheTtl = config.cacheTtl;
        if (cacheTtl <= 0) {
            // A non-positive TTL falls back to 10 minutes (600000 ms).
            cacheTtl = 10 * 60 * 1000L;
        }

        configureCaches(config.dnsMode, cacheTtl);

        initPrefetchers(config);

        NetworkMonitor.getInstance().addListener(this, 0);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        DnsResult dnsResult = resolveHost(host);
        return dnsResult.getAddresses();
    }

    @Override
    public DnsResult resolveHost(String host) throws UnknownHostException {
        // Video hosts are remembered so onNetworkChanged re-prefetches them; the LRU keeps only
        // the latest 10.
        if (host.contains("videohost.example")) {
            hostCache.put(host, host);
        }
        return resolveHost(host, dnsMode, true);
    }

    /**
     * Order: a fresh activeCache entry, then the system lookup, saved locally on success. If the
     * system lookup throws, an expired activeCache entry is tried, then fallbackCache with expired
     * entries allowed. With enableSystem false, the system resolver is never called.
     */
    public DnsResult resolveHost(String host, int mode, boolean enableSystem) throws UnknownHostException {
        UnknownHostException throw2jp = null;
        String key = networkKeyManager.getCurrentKey();
        boolean enableExpired = false;
        DnsResult result = lookupInCache(activeCache, key, host, enableExpired, mode);
        if (result != null && result.getAddresses() != null && result.getAddresses().size() > 0) {
            return result;
        }

        boolean sysfailed = false;
        if (enableSystem) {
            try {
                result = lookupBySystem(host);
            } catch (UnknownHostException e) {
                sysfailed = true;
                enableExpired = true;
                result = lookupInCache(activeCache, key, host, enableExpired, mode);
                throw2jp = e;
            }
            if (!sysfailed) {
                // Only non-empty results are saved, and only with a network key; saveLocalDns
                // re-reads the key and skips an empty one.
                if (result != null && result.getAddresses() != null && result.getAddresses().size() > 0 && key != null) {
                    saveLocalDns(host, result);
                }
            }
        }

        if (result != null && result.getAddresses() != null && result.getAddresses().size() > 0) {
            return result;
        }

        enableExpired = true;
        result = lookupInCache(fallbackCache, key, host, enableExpired, mode);
        if (result != null && result.getAddresses() != null && result.getAddresses().size() > 0) {
            return result;
        }
        // The system resolver's own exception wins over the generic one, so callers see its type.
        if (throw2jp != null) {
            throw throw2jp;
        }
        // Here result is fallbackCache's answer: null throws, and a non-null result with no
        // addresses is returned as is.
        if (result == null) {
            throw new UnknownHostException("Dns failed for " + host);
        }

        return result;
    }

    /**
     * Resolve host using system DNS.
     *
     * @param host The hostname to resolve
     * @return DnsResult containing the resolved addresses
     * @throws UnknownHostException if DNS resolution fails
     */
    private DnsResult lookupBySystem(String host) throws UnknownHostException {
        NetLog.d("get dns by system lookup for %s", host);
        return systemResolver.resolveHost(host);
    }

    /**
     * Look up DNS result from cache.
     * <p>
     * Logs cache hits for debugging purposes.
     * </p>
     *
     * @param cache        The cache to search in
     * @param key          The network key (e.g., WiFi SSID or carrier)
     * @param host         The hostname to look up
     * @param allowExpired Whether to return expired entries
     * @param mode         The DNS mode
     * @return DnsResult if found, null otherwise
     */
    private DnsResult lookupInCache(DnsCacheNode cache, String key, String host,
                                    boolean allowExpired, int mode) {
        if (cache == null) {
            return null;
        }

        DnsResult result = cache.getDns(key, host, allowExpired);
        if (result != null) {
            NetLog.d("get dns from cache for %s : %s, type: %s", key, host, result.getType());
            return result;
        }
        return null;
    }

    /**
     * Builds the cache chain for the mode. Modes 2 and 3 chain a new mode cache to a new local
     * cache, and mode 1 chains local to HTTP. Any other mode gets only a local cache, so
     * httpDnsCache and publicDnsCache may be null and callers check dnsMode first.
     */
    private void configureCaches(int mode, long cacheTtl) {
        // activeCache is used for primary lookups; fallbackCache is used when primary lookup fails
        // and allows expired entries as last resort.

        if (mode == 2) {
            // HTTP DNS mode: HTTP DNS cache backed by the local cache
            if (primaryCache != null) {
                // Links the two configured caches so a fallback lookup can continue into
                // secondaryCache; this changes the caller's node.
                primaryCache.setNext(secondaryCache);
                fallbackCache = primaryCache;
            } else {
                fallbackCache = secondaryCache;
            }

            DnsCache localCache = new DnsCache(cacheTtl);
            localDnsCache = localCache;

            DnsCache httpCache = new DnsCache(cacheTtl, localCache);
            httpDnsCache = httpCache;

            activeCache = httpCache;
        } else if (mode == 3) {
            // Public DNS mode: public DNS cache backed by the local cache
            if (tertiaryCache != null) {
                tertiaryCache.setNext(secondaryCache);
                fallbackCache = tertiaryCache;
            } else {
                fallbackCache = secondaryCache;
            }

            DnsCache localCache = new DnsCache(cacheTtl);
            localDnsCache = localCache;

            DnsCache publicCache = new DnsCache(cacheTtl, localCache);
            publicDnsCache = publicCache;

            activeCache = publicCache;
        } else if (mode == 1) {
            // Local DNS mode: local cache backed by the HTTP DNS cache
            if (secondaryCache != null) {
                secondaryCache.setNext(primaryCache);
                fallbackCache = secondaryCache;
            } else {
                fallbackCache = primaryCache;
            }

            DnsCache httpCache = new DnsCache(cacheTtl);
            httpDnsCache = httpCache;

            DnsCache localCache = new DnsCache(cacheTtl, httpCache);
            localDnsCache = localCache;

            activeCache = localCache;
        } else {
            // Mode 0 and any unknown mode use no chain, and fallback is the configured public
            // cache, possibly null.
            activeCache = localDnsCache = new DnsCache(cacheTtl);
            fallbackCache = secondaryCache;
        }
    }

    /**
     * Prefetch a single host using HTTP DNS.
     *
     * @param host     Hostname to prefetch (e.g., "example.com")
     * @param callback Callback invoked when prefetch completes or fails
     */
    public void prefetchHttp(String host, DnsCallback callback) {
        httpPrefetcher.prefetch(host, callback);
    }

    /**
     * Prefetch a list of hostnames using HTTP DNS and record the prefetch time.
     *
     * @param hosts    List of hostnames to prefetch
     * @param callback Callback invoked when each prefetch completes or fails
     */
    public void prefetchHttp(List<String> hosts, DnsCallback callback) {
        long currentTime = SystemClock.elapsedRealtime();
        lastHttpPrefetchTime.set(currentTime);
        httpPrefetcher.prefetchAll(hosts, callback);
    }

    /**
     * Prefetch a single host using local DNS.
     *
     * @param host     Hostname to prefetch
     * @param callback Callback invoked when prefetch completes or fails
     */
    public void prefetchLocal(String host, DnsCallback callback) {
        localPrefetcher.prefetch(host, callback);
    }

    /**
     * Prefetch a list of hostnames using local DNS.
     *
     * @param hosts    List of hostnames to prefetch
     * @param callback Callback invoked when each prefetch completes or fails
     */
    public void prefetchLocal(List<String> hosts, DnsCallback callback) {
        long currentTime = SystemClock.elapsedRealtime();
        lastPrefetchTime.set(currentTime);
        localPrefetcher.prefetchAll(hosts, callback);
    }

    /**
     * Prefetch a single host using public DNS.
     *
     * @param host     Hostname to prefetch (e.g., "example.com")
     * @param callback Callback invoked when prefetch completes or fails
     */
    public void prefetchPublic(String host, DnsCallback callback) {
        publicPrefetcher.prefetch(host, callback);
    }

    /**
     * Prefetch a list of hostnames using public DNS and record the prefetch time.
     *
     * @param hosts    List of hostnames to prefetch
     * @param callback Callback invoked when each prefetch completes or fails
     */
    public void prefetchPublic(List<String> hosts, DnsCallback callback) {
        long currentTime = SystemClock.elapsedRealtime();
        lastPublicPrefetchTime.set(currentTime);
        publicPrefetcher.prefetchAll(hosts, callback);
    }

    /**
     * System results always go to localDnsCache, whatever the mode.
     */
    private void saveLocalDns(String host, DnsResult result) {
        String key = networkKeyManager.getCurrentKey();
        if (!TextUtils.isEmpty(key)) {
            NetLog.d("update local dns cache for %s : %s", key, host);
            localDnsCache.putDns(key, host, result);
        }

    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkStatus networkStatus) {
        // Only 3G, 4G, 5G and Wi-Fi are handled; any other status neither changes the key nor
        // prefetches.
        if (networkStatus == NetworkUtils.NetworkStatus.MOBILE_4G
                || networkStatus == NetworkUtils.NetworkStatus.MOBILE_5G
                || networkStatus == NetworkUtils.NetworkStatus.MOBILE_3G
                || networkStatus == NetworkUtils.NetworkStatus.WIFI) {
            final long currentTime = SystemClock.elapsedRealtime();
            // The key is updated before the throttle check, so even a throttled change switches
            // lookups to the new network's entries.
            networkKeyManager.updateKey(currentTime, networkStatus);

            // Example: changes at 1000 ms and 1200 ms are 200 ms apart, under 300, so the second
            // is skipped.
            if (currentTime - lastPrefetchTime.get() < THROTTLE_INTERVAL_MS) {
                NetLog.d("prefetch dns too frequently, ignore it.");
                return;
            }
            NetLog.d("prefetch dns");
            lastPrefetchTime.set(currentTime);

            Set<String> existHosts = hostCache.snapshot().keySet();

            // Recent video hosts come first, then enabled configured hosts that are not already in
            // that set.
            final ArrayList<String> preparedHostList = new ArrayList<>(existHosts);

            // Add predefined prefetch hosts that are not among the recently resolved hosts
            if (null != prefetchHosts) {
                for (PrefetchHostConfig host : prefetchHosts) {
                    if (host.isPrefetchEnabled() && !existHosts.contains(host.getHost())) {
                        preparedHostList.add(host.getHost());
                    }
                }
            }

            // The count must equal the hosts handed to the prefetcher so pre-creation and pool
            // cleanup run once all have reported.
            final PrefetchCallback callback = new PrefetchCallback(preparedHostList.size(), connectionPoolCleaner, connectionPreCreator);
            // Modes 0 and 1 both use the local prefetcher.
            if (dnsMode == 2) {
                prefetchHttp(preparedHostList, callback);
            } else if (dnsMode == 3) {
                prefetchPublic(preparedHostList, callback);
            } else {
                prefetchLocal(preparedHostList, callback);
            }

            // Refresh super pipe IPs on background thread to avoid blocking network change callback
            ThreadPoolManager.getInstance().getBackgroundExecutor().execute(() -> {
                SuperPipeIpResolver.refreshSuperPipeIps();
            });
        }
    }

    public void setSystemResolver(QYDns resolver) {
        systemResolver = resolver;
    }

    public void setConnectionPreCreator(ConnectionPreCreator connectionPreCreator) {
        this.connectionPreCreator = connectionPreCreator;
    }

    @Override
    public DnsResult getCachedDns(String host) {
        String key = networkKeyManager.getCurrentKey();
        return lookupInCache(activeCache, key, host, false, dnsMode);
    }

    /**
     * Modes 0 and 1 always update localDnsCache. The HTTP and public caches are touched only in
     * their own mode, since they are null otherwise.
     */
    public void updateAddress(String host, InetAddress address, int status) {
        String key = networkKeyManager.getCurrentKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Fall back to the local cache unless the mode's own cache took the update
        boolean updateLocal = true;
        if (dnsMode == 2) {
            updateLocal = !httpDnsCache.updateAddressPriority(key, host, address, status);
        } else if (dnsMode == 3) {
            updateLocal = !publicDnsCache.updateAddressPriority(key, host, address, status);
        }
        if (updateLocal) {
            localDnsCache.updateAddressPriority(key, host, address, status);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (NetworkUtils.isNetworkException(ioe)) {
            String key = networkKeyManager.getCurrentKey();
            String host = call.request().url().host();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(host)) {
                boolean refreshDns = false;
                final PrefetchHostConfig prefetchHost = PrefetchHostConfig.findByHost(prefetchHosts, host);
                // Connections are pre-created after the refresh only for configured hosts with
                // pre-create enabled; otherwise the prefetch runs with a null callback.
                DnsCallback callback = (null != prefetchHost && prefetchHost.isPreCreateEnabled() && null != connectionPreCreator) ? new DnsCallback() {
                    @Override
                    public void onPrefetchSuccess(String host, DnsResult result) {
                        NetLog.d("success to fetch dns for %s ", host);
                        connectionPreCreator.preCreateConnection(host, prefetchHost.isHttps(), prefetchHost.getConnectionCount());
                    }

                    @Override
                    public void onPrefetchFailure(String host) {
                        NetLog.d("failed to fetch dns for %s ", host);
                    }
                } : null;

                // A breakable block: the first branch that applies decides, in the order written.
                do {
                    // A fresh, non-stale entry means the failure is not treated as a DNS problem,
                    // so nothing is refetched.
                    if (lookupInCache(activeCache, key, host, false, dnsMode) != null
                            && !activeCache.isEntryStale(key, host)) {
                        break;
                    }

                    // UnknownHostException triggers a refetch regardless of staleness.
                    if (ioe instanceof UnknownHostException) {
                        NetLog.d("callFailed, UnknownHostException, prefetch for %s : %s", key, host);
                        if (dnsMode == 2) {
                            prefetchHttp(host, callback);
                        } else if (dnsMode == 3) {
                            prefetchPublic(host, callback);
                        } else {
                            prefetchLocal(host, callback);
                        }
                        break;
                    }

                    if (dnsMode == 3 && publicDnsCache.isEntryStale(key, host)) {
                        NetLog.d("callFailed, public dns cache expired, prefetch for %s : %s", key, host);
                        prefetchPublic(host, callback);
                        break;
                    }

                    if (dnsMode == 2 && httpDnsCache.isEntryStale(key, host)) {
                        NetLog.d("callFailed, http dns cache expired, prefetch for %s : %s", key, host);
                        prefetchHttp(host, callback);
                        break;
                    }

                    // In modes 2 and 3 refreshDns stays false, so a non-stale mode cache ends here
                    // without a prefetch.
                    if (dnsMode == 1 || dnsMode == 0) {
                        refreshDns = localDnsCache.isEntryStale(key, host);
                    }

                    if (!refreshDns) {
                        NetLog.d("callFailed, but dns cache is new for %s : %s", key, host);
                        break;
                    }
                    NetLog.d("callFailed, local dns cache expired, prefetch for %s : %s", key, host);
                    prefetchLocal(host, callback);
                } while (false);
            }
        }
    }

    /**
     * Settings for init(). A cacheTtl of 0 means 10 minutes, no httpDnsConfig means
     * DefaultHttpDnsConfig, and no systemResolver means SystemDns.
     */
    public static class DnsConfig {
        long cacheTtl;
        DnsCacheNode publicCache;
        int dnsMode;
        org.velreren.net.dns.httpdns.HttpDnsConfig httpDnsConfig;
        DnsCacheNode httpCache;
        QYDns systemResolver;
        ConnectionPreCreator connectionPreCreator;
        ConnectionPoolCleaner connectionPoolCleaner;
        List<PrefetchHostConfig> prefetchHosts = null;

        public DnsConfig setCacheTtl(long cacheTtl) {
            this.cacheTtl = cacheTtl;
            return this;
        }

        public DnsConfig setPublicCache(DnsCacheNode publicCache) {
            this.publicCache = publicCache;
            return this;
        }

        public DnsConfig setDnsMode(int dnsMode) {
            this.dnsMode = dnsMode;
            return this;
        }

        public DnsConfig setHttpDnsConfig(org.velreren.net.dns.httpdns.HttpDnsConfig httpDnsConfig) {
            this.httpDnsConfig = httpDnsConfig;
            return this;
        }

        public DnsConfig setHttpCache(DnsCacheNode httpCache) {
            this.httpCache = httpCache;
            return this;
        }

        public DnsConfig setConnectionPoolCleaner(ConnectionPoolCleaner cleaner) {
            this.connectionPoolCleaner = cleaner;
            return this;
        }

        public DnsConfig setPrefetchHosts(List<PrefetchHostConfig> prefetchHosts) {
            this.prefetchHosts = prefetchHosts;
            return this;
        }
    }

    /**
     * Prefetch callback for batch DNS operations.
     * <p>
     * Tracks prefetch completion and triggers connection pre-creation and cleanup
     * when all prefetches complete. Used for all prefetch modes.
     * </p>
     */
    public static class PrefetchCallback implements DnsCallback {
        private int expectedCount = 0;
        private AtomicInteger completedCount = new AtomicInteger(0);
        private ConnectionPoolCleaner connectionPoolCleaner;
        private ConnectionPreCreator connectionPreCreator;

        /**
         * expectedCount is the batch size; each host is counted once per success or failure call.
         */
        public PrefetchCallback(int expectedCount, ConnectionPoolCleaner connectionPoolCleaner, ConnectionPreCreator connectionPreCreator) {
            this.expectedCount = expectedCount;
            this.connectionPoolCleaner = connectionPoolCleaner;
            this.connectionPreCreator = connectionPreCreator;
        }

        @Override
        public void onPrefetchSuccess(String host, DnsResult result) {
            completedCount.incrementAndGet();
            notifyIfComplete();
        }

        @Override
        public void onPrefetchFailure(String host) {
            completedCount.incrementAndGet();
            notifyIfComplete();
        }

        /**
         * Fires when completions reach expectedCount; with >=, every later callback fires it
         * again.
         */
        public void notifyIfComplete() {
            if (completedCount.get() >= expectedCount) {
                // Trigger connection pre-creation if configured
                if (connectionPreCreator != null) {
                    // Existing backup connections are evicted before new ones are created from the
                    // refreshed results.
                    connectionPreCreator.evictAllBackupConnections();
                    connectionPreCreator.preCreateConnection();
                }

                // Trigger connection pool cleanup if configured
                if (connectionPoolCleaner != null) {
                    connectionPoolCleaner.onNetworkChanged();
                }
            }
        }
    }
}
