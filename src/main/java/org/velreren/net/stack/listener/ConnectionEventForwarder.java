/*
 * Adapts okhttp's EventListener to ConnectionEventCallback. Call, request, response, DNS and TLS
 * events are overridden as no-ops, so only connectStart, connectEnd and connectFailed reach the
 * callback, each with the Call and Protocol turned into strings by CallUtils.describe. The two
 * fallback methods are extra public entry points that forward in the same way when code holding
 * this forwarder calls them. With a null callback, every method does nothing.
 */
package org.velreren.net.stack.listener;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.toolbox.CallUtils;

public class ConnectionEventForwarder extends EventListener {
    /**
     * May be null; every forwarding method checks it before use.
     */
    private ConnectionEventCallback listener = null;

    public ConnectionEventForwarder(ConnectionEventCallback listener) {
        this.listener = listener;
    }

    /**
     * These empty overrides discard the lifecycle events; only the connect events further down are
     * forwarded.
     */
    @Override
    public void callStart(Call call) {
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
    }

    @Override
    public void callEnd(Call call) {
    }

    @Override
    public void requestHeadersStart(Call call) {
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
    }

    @Override
    public void requestBodyStart(Call call) {
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
    }

    @Override
    public void responseHeadersStart(Call call) {
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
    }

    @Override
    public void responseBodyStart(Call call) {
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
    }

    @Override
    public void dnsStart(Call call, String domainName) {
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    }

    @Override
    public void secureConnectStart(Call call) {
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (this.listener != null) {
            // The call is passed on as its CallUtils description rather than as the Call object
            // itself.
            this.listener.onConnectStart(
                    CallUtils.describe(call), inetSocketAddress, proxy);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        if (this.listener != null) {
            // The protocol is also described as a string, giving the callback the negotiated
            // protocol for this connection.
            this.listener.onConnectEnd(
                    CallUtils.describe(call), inetSocketAddress, proxy, CallUtils.describe(protocol));
        }
    }

    @Override
    public void connectFailed(
            Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
            IOException ioe) {
        if (this.listener != null) {
            // The IOException is forwarded as is, alongside the described call and protocol.
            this.listener.onConnectFailed(
                    CallUtils.describe(call), inetSocketAddress, proxy, CallUtils.describe(protocol),
                    ioe);
        }
    }

    /**
     * Reports an IPv6 attempt that fell back to IPv4 while connecting, with both addresses and the
     * exception that triggered it.
     */
    public void connectV6FallbackV4(
            Call call, Inet6Address inet6Addr, Inet4Address inet4Addr, Exception e) {
        if (this.listener != null) {
            this.listener.onConnectV6FallbackV4(
                    CallUtils.describe(call), inet6Addr, inet4Addr, e);
        }
    }

    /**
     * Same as the connect fallback, but for a fallback that happened while data was being
     * transferred.
     */
    public void transferV6FallbackV4(
            Call call, Inet6Address inet6Addr, Inet4Address inet4Addr, Exception e) {
        if (this.listener != null) {
            this.listener.onTransferV6FallbackV4(
                    CallUtils.describe(call), inet6Addr, inet4Addr, e);
        }
    }
}
