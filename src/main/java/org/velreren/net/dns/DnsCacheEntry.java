/*
 * Holds one host's latest DNS result with its update time, and checks expiry and staleness against
 * the elapsed-realtime clock.
 */
package org.velreren.net.dns;

import android.os.SystemClock;

import org.velreren.net.NetLog;

import java.net.InetAddress;

import okhttp3.QYCacheInetAddressList;
import qiyi.extension.DnsResult;

public class DnsCacheEntry {
    private long ttlMs = 0;
    private QYCacheInetAddressList addressList;
    private long lastUpdated = 0;

    /**
     * A TTL of zero or less falls back to 10 minutes, that is 600000 ms.
     */
    public DnsCacheEntry(long ttlMs) {
        if (ttlMs > 0) {
            this.ttlMs = ttlMs;
        } else {
            this.ttlMs = 10 * 60 * 1000L;
        }
        this.addressList = null;
    }

    public boolean updatePriority(InetAddress ip, int priority) {
        if (addressList != null) {
            return addressList.updateInetAddressPriority(ip, priority);
        } else {
            return false;
        }
    }

    /**
     * This check ignores the TTL: it is true once more than 2 seconds have passed since the last
     * update, and before any update, because the time starts at 0.
     */
    public boolean isStale() {
        return (SystemClock.elapsedRealtime() - lastUpdated) > 2 * 1000;
    }

    public synchronized void update(long timestamp, DnsResult dnsResult) {
        lastUpdated = timestamp;
        addressList = new QYCacheInetAddressList(dnsResult);
    }

    /**
     * A missing or empty address list gives null even when ignoreExpire is true.
     */
    public DnsResult getAddressList(boolean ignoreExpire) {
        if (addressList != null && !addressList.isAddressListEmpty()) {
            if (isExpired()) {
                if (ignoreExpire) {
                    NetLog.info("DNS cache expired, but ignore expired, still return.");
                    return addressList.getQyInetAddressList();
                } else {
                    return null;
                }
            } else {
                return addressList.getQyInetAddressList();
            }
        } else {
            return null;
        }
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - lastUpdated > ttlMs;
    }
}
