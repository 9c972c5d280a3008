/*
 * Callback contract for connection lifecycle events. It reports a failed DNS lookup and a failed
 * fallback lookup, each with the IPv6 and IPv4 addresses involved. It also reports the start of a
 * connect attempt through a proxy, and whether that attempt failed or succeeded with a protocol
 * string.
 */
package com.velreren.net.adapter.listener;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Proxy;

public interface ConnectionListener 
{
    void onDnsFailed(String host, Inet6Address inet6Address, Inet4Address inet4Address, Exception exc);

    void onDnsFallbackFailed(String host, Inet6Address inet6Address, Inet4Address inet4Address, Exception exc);

    void onConnectStart(String host, InetSocketAddress inetSocketAddress, Proxy proxy);

    void onConnectFailed(String host, InetSocketAddress inetSocketAddress, Proxy proxy, String protocol, IOException e);

    void onConnected(String host, InetSocketAddress inetSocketAddress, Proxy proxy, String protocol);
}
