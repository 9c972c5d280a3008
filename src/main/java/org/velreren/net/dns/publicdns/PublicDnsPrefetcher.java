package org.velreren.net.dns.publicdns;

import java.io.IOException;
import java.util.List;

import org.velreren.net.dns.DnsCacheLayer;
import org.velreren.net.dns.DnsCallback;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.httpdns.HttpDnsPrefetcher;
import org.velreren.net.httpdns.HttpDnsClient;

import qiyi.extension.DnsResult;

/**
 * Fetches hosts' addresses from a public DNS service that answers over HTTP (the same "d?dn="
 * query as HTTP-DNS); its host comes from the setting {@code publicdns.host}. Results go to the
 * public DNS cache.
 */
public class PublicDnsPrefetcher {

    private final HttpDnsPrefetcher prefetcher;

    public PublicDnsPrefetcher(DnsCacheLayer cache, DnsCacheLayer fallbackCache, NetworkKeyManager keyManager) {
        String host = System.getProperty("publicdns.host", "publicdns.appvendor.example");
        final HttpDnsClient client = new HttpDnsClient(host, host);
        prefetcher = new HttpDnsPrefetcher(cache, fallbackCache, keyManager, name -> {
            DnsResult result = client.resolveResult(name);
            return result == null || result.getAddresses().isEmpty() ? null : new DnsResult(result.getAddresses(), 4);
        });
    }

    public void prefetch(String host, DnsCallback callback) {
        prefetcher.prefetch(host, callback);
    }

    public void prefetchAll(List<String> hosts, DnsCallback callback) {
        prefetcher.prefetchAll(hosts, callback);
    }
}
