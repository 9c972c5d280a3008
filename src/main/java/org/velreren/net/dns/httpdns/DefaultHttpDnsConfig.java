/*
 * Resolves hosts through one HTTP-DNS client built in the constructor. The service host is read
 * from a system property once, at construction, so changing the property later does not affect an
 * existing instance.
 */
package org.velreren.net.dns.httpdns;

import java.io.IOException;

import org.velreren.net.httpdns.HttpDnsClient;

import qiyi.extension.DnsResult;

/**
 * HTTP-DNS through {@link HttpDnsClient}; the service's host comes from the setting
 * {@code httpdns.host}.
 */
public class DefaultHttpDnsConfig implements HttpDnsConfig {

    private final HttpDnsClient client;

    public DefaultHttpDnsConfig() {
        String host = System.getProperty("httpdns.host", "httpdns.appvendor.example");
        client = new HttpDnsClient(host, host);
    }

    @Override
    public DnsResult queryHttpDns(String host) throws IOException {
        DnsResult result = client.resolveResult(host);
        // An empty address list is reported as null, the same as no answer, so callers need only a
        // null check.
        return result == null || result.getAddresses().isEmpty() ? null : result;
    }
}
