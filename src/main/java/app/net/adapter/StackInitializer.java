package app.net.adapter;

import android.content.Context;

import com.velreren.net.adapter.d_2;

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
public class StackInitializer implements d_2 {

    Builder builder;

    org.velreren.net.b_2 networkManager;

    /**
     * Defaults of 0 and false are still pushed into the builder when nothing sets them.
     */
    int retryCount = 0;
    boolean enableFlag = false;
    com.velreren.net.adapter.m.b_2 dnsListener;
    com.velreren.net.adapter.m.a_2 connectListener = null;

    public StackInitializer(Builder builder) {
        this.builder = builder;
        networkManager = org.velreren.net.b_2.j();
    }

    /**
     * Listeners are only wrapped when non-null, so they must be assigned before init to take
     * effect.
     */
    private void applyConfig() {
        if (builder == null) {
            return;
        }

        if (dnsListener != null) {
            builder.a(new org.velreren.net.m.h.a_2() {
                @Override
                public void a(List<InetAddress> ips, String host) {
                    dnsListener.a(ips, host);
                }
            });
        }

        if (connectListener != null) {
            builder.a(new org.velreren.net.m.f.d_2() {
                @Override
                public void a(String host, Inet6Address ipv6Addr, Inet4Address ipv4Addr, Exception e) {
                    connectListener.a(host, ipv6Addr, ipv4Addr, e);
                }

                @Override
                public void b(String host, Inet6Address ipv6Addr, Inet4Address ipv4Addr, Exception e) {
                    connectListener.b(host, ipv6Addr, ipv4Addr, e);
                }

                @Override
                public void a(String host, InetSocketAddress addr, Proxy proxy) {
                    connectListener.a(host, addr, proxy);
                }

                @Override
                public void a(String host, InetSocketAddress addr, Proxy proxy, String protocol) {
                    connectListener.a(host, addr, proxy, protocol);
                }

                @Override
                public void a(String host, InetSocketAddress addr, Proxy proxy, String protocol, IOException ioe) {
                    connectListener.a(host, addr, proxy, protocol, ioe);
                }
            });
        }

        // Always applied, after any listeners, overwriting whatever the builder held.
        builder.a(retryCount);
        builder.b(enableFlag);
    }

    @Override
    public void init(Context context) {
        if (builder != null) {
            applyConfig();
            networkManager.a(context, builder);
            builder = null;
        }
    }

    public static class Builder extends org.velreren.net.b_2.a_2 {
        public StackInitializer build() {
            return new StackInitializer(this);
        }
    }
}
