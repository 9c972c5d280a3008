/*
 * Extends OkHttp's Dns with resolveHost, which returns a DnsResult for a hostname.
 */
package qiyi.extension;

import java.net.UnknownHostException;

import okhttp3.Dns;

public interface QYDns extends Dns {

  DnsResult resolveHost(String hostname) throws UnknownHostException;
}
