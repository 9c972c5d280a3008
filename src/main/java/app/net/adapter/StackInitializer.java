/*
 * Applies DNS and connection listeners and IPv6 settings to a NetConfigHolder.NetConfig builder,
 * then hands that builder to the shared NetConfigHolder instance's init. Builder.build wraps the
 * config in a new initializer. init clears the builder afterwards, so the fields must be set
 * before the first init call, and later calls do nothing.
 */
package app.net.adapter;

import android.content.Context;

import com.velreren.net.adapter.Initializer;
import com.velreren.net.adapter.listener.ConnectionListener;
import com.velreren.net.adapter.listener.DnsResultListener;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Bridges the adapter-level init call to the org.velreren.net stack; each instance configures and
 * initializes the stack at most once.
 */
public class StackInitializer implements Initializer {

    /**
     * A null builder marks this instance as already initialized, or as never configured.
     */
    Builder builder;

    org.velreren.net.NetConfigHolder networkManager;

    /**
     * retryCount is passed as the IPv6 connect timeout and enableFlag as the IPv6-to-IPv4 fallback
     * switch. They default to 0 and false.
     */
    int retryCount = 0;
    boolean enableFlag = false;
    DnsResultListener dnsListener;
    ConnectionListener connectListener = null;

    public StackInitializer(Builder builder) {
        this.builder = builder;
        networkManager = org.velreren.net.NetConfigHolder.getInstance();
    }

    private void applyConfig() {
        if (builder == null) {
            return;
        }

        // Each adapter callback is registered only when a listener is set. With neither listener
        // set, only the IPv6 settings reach the builder.
        if (dnsListener != null) {
            builder.setDnsResultCallback(new org.velreren.net.stack.callback.DnsResultCallback() {
                @Override
                public void onDnsResolved(List<InetAddress> ips, String host) {
                    dnsListener.onDnsResult(ips, host);
                }
            });
        }

        if (connectListener != null) {
            // The callbacks map to differently named listener methods: connect fallback goes to
            // onDnsFailed, transfer fallback to onDnsFallbackFailed, and connect end to
            // onConnected.
            builder.setConnectionListener(new org.velreren.net.stack.listener.ConnectionEventCallback() {
                @Override
                public void onConnectV6FallbackV4(String host, Inet6Address ipv6Addr, Inet4Address ipv4Addr, Exception e) {
                    connectListener.onDnsFailed(host, ipv6Addr, ipv4Addr, e);
                }

                @Override
                public void onTransferV6FallbackV4(String host, Inet6Address ipv6Addr, Inet4Address ipv4Addr, Exception e) {
                    connectListener.onDnsFallbackFailed(host, ipv6Addr, ipv4Addr, e);
                }

                @Override
                public void onConnectStart(String host, InetSocketAddress addr, Proxy proxy) {
                    connectListener.onConnectStart(host, addr, proxy);
                }

                @Override
                public void onConnectEnd(String host, InetSocketAddress addr, Proxy proxy, String protocol) {
                    connectListener.onConnected(host, addr, proxy, protocol);
                }

                @Override
                public void onConnectFailed(String host, InetSocketAddress addr, Proxy proxy, String protocol, IOException ioe) {
                    connectListener.onConnectFailed(host, addr, proxy, protocol, ioe);
                }
            });
        }

        // These are written on every init, even at their default values.
        builder.setIpv6ConnectTimeout(retryCount);
        builder.setIpv6FallbackToIpv4(enableFlag);
    }

    @Override
    public void init(Context context) {
        if (builder != null) {
            // The config must be applied before networkManager.init reads the builder. Nulling it
            // afterwards prevents a second initialization from this instance.
            applyConfig();
            networkManager.init(context, builder);
            builder = null;
        }
    }

    public static class Builder extends org.velreren.net.NetConfigHolder.NetConfig {
        public StackInitializer build() {
            return new StackInitializer(this);
        }
    }
}
