/*
 * Defines a DNS result store addressed by a string key plus hostname, with lookup, insert and
 * flush.
 */
package org.velreren.net.dns;

import qiyi.extension.DnsResult;

public interface DnsCacheLayer {
    public DnsResult getDns(String key, String hostname, boolean ignoreExpired);

    public void putDns(String key, String hostname, DnsResult dnsResult);

    public void flush();
}
