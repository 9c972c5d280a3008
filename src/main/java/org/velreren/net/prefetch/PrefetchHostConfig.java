package org.velreren.net.prefetch;

import java.util.List;

/**
 * A host whose DNS is fetched ahead of use (when the network changes), and for which connections
 * may be opened ahead of use.
 */
public class PrefetchHostConfig {

    private final String host;
    private final boolean prefetchEnabled;
    private final boolean preCreateEnabled;
    private final boolean https;
    private final int connectionCount;

    public PrefetchHostConfig(String host, boolean prefetchEnabled, boolean preCreateEnabled, boolean https,
                              int connectionCount) {
        this.host = host;
        this.prefetchEnabled = prefetchEnabled;
        this.preCreateEnabled = preCreateEnabled;
        this.https = https;
        this.connectionCount = connectionCount;
    }

    /** The entry for host, null when the list has none (or is null). */
    public static PrefetchHostConfig findByHost(List<PrefetchHostConfig> hosts, String host) {
        if (hosts == null || host == null) {
            return null;
        }
        for (PrefetchHostConfig config : hosts) {
            if (host.equalsIgnoreCase(config.host)) {
                return config;
            }
        }
        return null;
    }

    public String getHost() {
        return host;
    }

    public boolean isPrefetchEnabled() {
        return prefetchEnabled;
    }

    public boolean isPreCreateEnabled() {
        return preCreateEnabled;
    }

    public boolean isHttps() {
        return https;
    }

    public int getConnectionCount() {
        return connectionCount;
    }
}
