/*
 * Receives OkHttp connection events and feeds each connect outcome into a per-host failure
 * tracker. It reports IPv6 failures and fallbacks through an optional ErrorReporter. It also
 * serves as the HostFilter that decides, from the same tracker, whether a host may still prefer
 * IPv6, so the results it records steer later address sorting.
 */
package org.velreren.android.network.share.okhttp;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.velreren.android.network.share.ipv6.common.ErrorReporter;
import org.velreren.android.network.share.ipv6.common.HostFailRateTracker;
import org.velreren.android.network.share.ipv6.common.HostFilter;
import org.velreren.android.network.share.ipv6.common.IPv6Logger;
import org.velreren.android.network.share.ipv6.common.util.AddressUtils;

/**
 * okhttp建立连接的监听器
 * 1. 记录每个域名的连接成功率
 * 2. 记录每个域名连接失败的异常，用于日志上报
 * 3. 记录ipv6回退到ipv4的异常，用于日志上报
 */
public class OkHttpIPv6ConnectListener extends EventListener implements HostFilter {

    HostFailRateTracker tracker;
    ErrorReporter reporter;

    public OkHttpIPv6ConnectListener(double failRateThreshold, ErrorReporter reporter)
    {
        // The threshold is fixed here; a value outside [0, 1] leaves the tracker at 0.0.
        tracker = new HostFailRateTracker(failRateThreshold);
        this.reporter = reporter;
    }

    /**
     * Reads the tracker's current counts on every call, so the answer changes as connections
     * succeed or fail.
     */
    @Override
    public boolean allowIpv6(String host) {
        return tracker.isAllowed(host);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                           Proxy proxy, Protocol protocol) {
        // The tracker ignores non-IPv6 addresses, so only IPv6 outcomes affect allowIpv6.
        tracker.recordResult(inetSocketAddress, true);
        IPv6Logger.log("OkHttpIPv6ConnectListener",
                "OkHttp success to connect to " + inetSocketAddress.getAddress()
        );
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol, IOException ioe) {
        tracker.recordResult(inetSocketAddress, false);
        String message = "OkHttp failed to connect to " + inetSocketAddress.getAddress();
        // Only IPv6 failures reach the reporter, while every failure is still logged.
        if (reporter != null && AddressUtils.isIPv6Address(inetSocketAddress)) {
            // 只记录ipv6的异常
            reporter.report(message, ioe, "ipv6", "IPV6_connectFailed");
        }
        IPv6Logger.log("OkHttpIPv6ConnectListener", message);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
    }

    public void connectV6FallbackV4(Call call, Inet6Address ipv6Address,
                                    Inet4Address ipv4Address, Exception e) {
        String message = "OkHttp connect fallback from " + ipv6Address + " to " + ipv4Address;
        if (reporter != null) {
            // 记录ipv6的异常
            reporter.report(message, e, "ipv6", "IPV6_connectV6FallbackV4");
        }
        IPv6Logger.log("OkHttpIPv6ConnectListener", message);
    }

    public void transferV6FallbackV4(Call call, Inet6Address ipv6Address,
                                     Inet4Address ipv4Address, Exception e) {
        String message = "OkHttp transfer fallback from " + ipv6Address + " to " + ipv4Address;
        if (reporter != null) {
            // 记录ipv6的异常
            reporter.report(message, e, "ipv6", "IPV6_transferV6FallbackV4");
        }
        IPv6Logger.log("OkHttpIPv6ConnectListener", message);
    }

}
