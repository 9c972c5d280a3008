/*
 * Supplies an already cached DNS result for a given hostname.
 */
package org.velreren.net.dns;

import qiyi.extension.DnsResult;

public interface DnsSource {
    public DnsResult getCachedDns(String host);
}
