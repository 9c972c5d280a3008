package org.velreren.net.dns.httpdns;

import java.io.IOException;

import qiyi.extension.DnsResult;

/**
 * Where and how the stack asks an HTTP-DNS service for a host's addresses.
 */
public interface HttpDnsConfig {

    /** The addresses of host from the HTTP-DNS service, null when it has none. */
    DnsResult queryHttpDns(String host) throws IOException;
}
