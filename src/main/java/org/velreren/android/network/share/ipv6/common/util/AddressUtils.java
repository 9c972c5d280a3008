/*
 * Small static checks over resolved addresses: whether a socket address is IPv6, whether a list
 * mixes IPv4 and IPv6, and logging a host's list when IPv6Logger is enabled.
 */
package org.velreren.android.network.share.ipv6.common.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.velreren.android.network.share.ipv6.common.IPv6Logger;

/**
 * Helpers over IPv4/IPv6 addresses.
 */
public class AddressUtils {

    public static boolean isIPv6Address(InetSocketAddress address) {
        return address != null && address.getAddress() instanceof Inet6Address;
    }

    /** True when the list holds both IPv4 and IPv6 addresses, so their order matters. */
    public static boolean needsSorting(List<InetAddress> list) {
        // Null, empty or single-element lists have no order to fix.
        if (list == null || list.size() < 2) {
            return false;
        }
        boolean v4 = false;
        boolean v6 = false;
        for (InetAddress address : list) {
            v4 |= address instanceof Inet4Address;
            v6 |= address instanceof Inet6Address;
        }
        return v4 && v6;
    }

    public static void logAddresses(List<InetAddress> list, String hostname, String tag) {
        if (IPv6Logger.enabled) {
            IPv6Logger.log(tag, hostname + " -> " + list);
        }
    }
}
