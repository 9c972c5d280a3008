/*
 * Caches DNS results in two levels, first by an outer key and then by host name, and keeps each
 * host in a DnsCacheEntry that tracks its own expiry. A lookup that finds no entry in this layer
 * moves on to the next layer in the chain, while writes stay in this layer only.
 */
package org.velreren.net.dns;

import android.os.SystemClock;
import android.text.TextUtils;

import org.velreren.net.NetLog;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import qiyi.extension.DnsResult;

public class DnsCache extends DnsCacheNode {

    /**
     * Outer key to host to entry; the inner maps and entries are created lazily and nothing in
     * this class removes them.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, DnsCacheEntry>> hostCache;
    private long ttlMs;

    public DnsCache(long ttlMs) {
        hostCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, DnsCacheEntry>>(2);
        this.ttlMs = ttlMs;
    }

    public DnsCache(long ttlMs, DnsCacheLayer next) {
        hostCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, DnsCacheEntry>>(2);
        this.ttlMs = ttlMs;
        this.next = next;
    }

    @Override
    public DnsResult getDns(String key, String host, boolean ignoreExpire) {
        if (!TextUtils.isEmpty(key)) {
            ConcurrentHashMap<String, DnsCacheEntry> addressList = hostCache.get(key);

            if (addressList != null) {
                DnsCacheEntry entry = addressList.get(host);

                if (entry != null) {
                    return entry.getAddressList(ignoreExpire);
                }
            }

            if (getNext() != null) {
                return getNext().getDns(key, host, ignoreExpire);
            }
        }

        return null;
    }

    @Override
    public void putDns(String key, String host, DnsResult dnsResult) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(host)) {
            NetLog.debug("update dnscache for %s, type = %s", host, dnsResult.getType());

            ConcurrentHashMap<String, DnsCacheEntry> addressList = hostCache.get(key);

            if (addressList == null) {
                addressList = new ConcurrentHashMap<String, DnsCacheEntry>();

                ConcurrentHashMap<String, DnsCacheEntry> prev = hostCache.putIfAbsent(key, addressList);

                if (prev != null) {
                    addressList = prev;
                }
            }

            DnsCacheEntry entry = addressList.get(host);

            if (entry == null) {
                entry = new DnsCacheEntry(ttlMs);

                DnsCacheEntry prev = addressList.putIfAbsent(host, entry);

                if (prev != null) {
                    entry = prev;
                }
            }

            entry.update(SystemClock.elapsedRealtime(), dnsResult);
        }
    }

    /**
     * Returns false when there is no entry, so a host never cached is not reported as stale.
     */
    public boolean isEntryStale(String key, String host) {
        ConcurrentHashMap<String, DnsCacheEntry> addressList = hostCache.get(key);

        if (addressList != null) {
            DnsCacheEntry entry = addressList.get(host);

            if (entry != null) {
                return entry.isStale();
            }
        }

        return false;
    }

    /**
     * Returns false for an empty key or a missing entry; otherwise returns the entry's own result.
     */
    public boolean updateAddressPriority(String key, String host, InetAddress ip, int priority) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        ConcurrentHashMap<String, DnsCacheEntry> addressList = hostCache.get(key);

        if (addressList != null) {
            DnsCacheEntry entry = addressList.get(host);

            if (entry != null) {
                return entry.updatePriority(ip, priority);
            }
        }

        return false;
    }
}
