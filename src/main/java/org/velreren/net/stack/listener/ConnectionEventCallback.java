/*
 * Receiver for connection-level events of a request, each identified by a string describing the
 * call: connect start, connect end with the negotiated protocol, failure with its IOException, and
 * IPv6-to-IPv4 fallback either while connecting or during transfer.
 */
package org.velreren.net.stack.listener;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Proxy;

public interface ConnectionEventCallback {
    void onConnectStart(
            String uri,
            InetSocketAddress inetAddr,
            Proxy proxy);

    void onConnectEnd(
            String uri,
            InetSocketAddress inetAddr,
            Proxy proxy,
            String protocol);

    void onConnectFailed(
            String uri,
            InetSocketAddress inetAddr,
            Proxy proxy,
            String protocol,
            IOException ioException);

    void onConnectV6FallbackV4(String uri, Inet6Address ipv6, Inet4Address ipv4, Exception e);

    void onTransferV6FallbackV4(String uri, Inet6Address ipv6, Inet4Address ipv4, Exception e);
}
