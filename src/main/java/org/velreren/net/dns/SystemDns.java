/*
 * Adapts OkHttp's Dns.SYSTEM lookup to the QYDns interface: resolveHost wraps the found addresses
 * in a DnsResult, and lookup failures pass on as UnknownHostException.
 */
package org.velreren.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

public class SystemDns implements QYDns {
    @Override
    public DnsResult resolveHost(String host) throws UnknownHostException {
        List<InetAddress> ips = lookup(host);
        // 1: result source type of system lookups
        return new DnsResult(ips, 1);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return Dns.SYSTEM.lookup(host);
    }
}
