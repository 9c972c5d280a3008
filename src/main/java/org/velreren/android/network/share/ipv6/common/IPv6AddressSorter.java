/*
 * Orders DNS results for a host, sorting the caller's list in place. IPv6 addresses come first
 * only when the config enables IPv6, the host is in the configured domain set, the device is on 4G
 * and the host filter still allows IPv6. Otherwise IPv4 comes first.
 */
package org.velreren.android.network.share.ipv6.common;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.velreren.android.network.share.ipv6.common.util.AddressUtils;

/**
 * ipv6地址排序器
 */
public class IPv6AddressSorter {

    /* 按IP版本优先排序的比较器 */
    static class PreferFamilyComparator implements Comparator<InetAddress> {

        private boolean preferIpv6 = false;

        public PreferFamilyComparator(boolean prefer_ipv6)
        {
            preferIpv6 = prefer_ipv6;
        }

        /**
         * Only a mixed pair is ordered and same-family pairs compare equal. Because
         * Collections.sort is stable, addresses within one family keep their resolver order.
         */
        @Override
        public int compare(InetAddress o1, InetAddress o2) {
            if (o1 instanceof Inet4Address && o2 instanceof Inet6Address)
            {
                return preferIpv6 ? 1 : -1;
            }

            if (o1 instanceof Inet6Address && o2 instanceof Inet4Address)
            {
                return preferIpv6 ? -1 : 1;
            }

            return 0;
        }
    }

    private PreferFamilyComparator preferIpv6First = null;
    private PreferFamilyComparator preferIpv4First = null;

    private IPv6Config config = null;
    private IPv6NetworkMonitor monitor = null;
    private HostFilter filter = null;

    public IPv6AddressSorter(Context context, IPv6Config ipv6Config, HostFilter hostFilter)
    {
        config = ipv6Config;
        filter = hostFilter;

        // 初始化默认的排序器,全部默认使用ipv4
        preferIpv4First = new PreferFamilyComparator(false);

        // The IPv6 comparator and the network monitor exist only if IPv6 was enabled at
        // construction, so enabling it later does not change this sorter. config must be non-null.
        if (config.isEnabled())
        {
            // 4G下,并且优选ipv6，则采用ipv6优先的顺序
            preferIpv6First = new PreferFamilyComparator(true);
            monitor = IPv6NetworkMonitor.getInstance(context);
        }
    }

    public void sort(List<InetAddress> list, String hostname) {
        // 1. 地址列表需要排序时才进行排序
        if (AddressUtils.needsSorting(list)) {
            boolean prefer_ipv6 = false;
            // 2. 如果ipv6没有打开，则采用默认的排序器
            if (!config.isEnabled() || monitor == null || preferIpv6First == null || filter == null) {
                prefer_ipv6 = false;
            } else {
                // 3. 如果打开了ipv6开关，则需要判断
                // 3.1 当前是不是4G网络，并且域名在支持ipv6的范围内
                Set<String> domains = config.getDomains();
                // A null domain set occurs when the applied config listed no domains, and it means
                // IPv4 first.
                if (domains == null || domains.isEmpty() || !domains.contains(hostname)) {
                    prefer_ipv6 = false;
                } else {
                    // 3.2 判断是不是适合用ipv6，该域名的ipv6失败率过高，退化到ipv4
                    if (!monitor.isMobile4G() || !filter.allowIpv6(hostname)) {
                        prefer_ipv6 = false;
                    } else {
                        prefer_ipv6 = true;
                    }
                }
            }

            Collections.sort(list, prefer_ipv6 ? preferIpv6First : preferIpv4First);
        }

        // Logging runs whether or not sorting happened.
        AddressUtils.logAddresses(list, hostname, "IPv6AddressList");
    }

}
