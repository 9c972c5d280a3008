/*
 * Resolves a host name by first asking an optional HostMapper and, when that gives nothing,
 * handing the name to a backup QYDns, which defaults to SystemDns when null is passed in. A
 * BaseDnsResolver mapper is asked for a full address list, and any other mapper is asked for one
 * address string. Only answers from the backup resolver reach the optional result callback, and a
 * null backup answer becomes an UnknownHostException.
 */
package org.velreren.net.httpdns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.SystemDns;
import org.velreren.net.stack.BaseDnsResolver;
import org.velreren.net.stack.HostMapper;
import org.velreren.net.stack.callback.DnsResultCallback;

import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

public class FallbackDns implements QYDns {
    private static Object hashSeed = new Object();
    private QYDns fallbackDns = null;
    private HostMapper dnsResolver;

    private DnsResultCallback resultCallback;

    public FallbackDns(QYDns fallbackDns) {
        this.fallbackDns = fallbackDns;
        if (this.fallbackDns == null) {
            //默认为SystemDns
            this.fallbackDns = new SystemDns();
        }
    }

    /**
     * 设置Dns解析器
     */
    public void setDnsResolver(HostMapper dnsResolver) {
        this.dnsResolver = dnsResolver;
    }

    @Override
    public DnsResult resolveHost(String domain) throws UnknownHostException {
        if (dnsResolver != null) {
            List<InetAddress> addresses = null;
            // A BaseDnsResolver can return several addresses, and a null or empty list falls
            // through to the backup resolver instead of failing.
            if (dnsResolver instanceof BaseDnsResolver) {
                addresses = ((BaseDnsResolver) dnsResolver).lookup(domain);
                if (addresses != null && !addresses.isEmpty()) {
                    return new DnsResult(addresses, 3);
                }
            } else {
                // mapHost yields a single address string, and getByName turns it into one address;
                // an UnknownHostException from getByName propagates instead of falling back.
                String address = dnsResolver.mapHost(domain);
                if (!TextUtils.isEmpty(address)) {
                    addresses = new ArrayList<>();
                    addresses.add(InetAddress.getByName(address));
                    return new DnsResult(addresses, 3);
                }
            }
        }
        //否则使用备用解析器解析
        DnsResult fallback = fallbackDns.resolveHost(domain);
        if (fallback == null) {
            throw new UnknownHostException("OkhttpDns Failed for " + domain);
        }
        // Answers from the mapper return early above, so the callback only ever sees backup
        // results.
        if (resultCallback != null) {
            resultCallback.onDnsResolved(fallback.getAddresses(), domain);
        }
        return fallback;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two FallbackDns instances compare equal, whatever mapper, backup or callback they
        // hold.
        if (obj instanceof FallbackDns) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every instance hashes the one shared static object, so hashCode agrees with equals.
        return hashSeed.hashCode();
    }

    @Override
    public List<InetAddress> lookup(String domain) throws UnknownHostException {

        // Goes through resolveHost, so the same mapper-then-backup order and exceptions apply.
        return resolveHost(domain).getAddresses();
    }

    public void setResultCallback(DnsResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
