/*
 * Tracks per-host connection outcomes for IPv6 addresses only and answers whether a host's failure
 * rate still permits IPv6. recordResult creates a host's counters on first use and isAllowed reads
 * them. A host with no data is allowed.
 */
package org.velreren.android.network.share.ipv6.common;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.velreren.android.network.share.ipv6.common.util.AddressUtils;

/**
 * 记录指定主机的IPv6连接失败率
 */
public class HostFailRateTracker {

    private ConcurrentHashMap<String, HostStatistics> hostStats = new ConcurrentHashMap<String, HostStatistics>();
    /**
     * Stays 0.0 unless the constructor receives a value in [0, 1]. At 0.0, one counted failure
     * blocks the host once it has at least three attempts.
     */
    private double failRateThreshold = 0.0;

    // 构造函数,默认不允许
    public HostFailRateTracker(double rate)
    {
        if (rate >= 0.0 && rate <= 1.0) {
            failRateThreshold = rate;
        }
    }

    public boolean isAllowed(String host) {
        HostStatistics hs = hostStats.get(host);
        if (hs == null){
            // 没有数据,则允许
            return true;
        }

        // Example: a threshold of 0.3 with 2 failures in 5 attempts gives 0.4, so the host is
        // refused. Fewer than three attempts read as rate 0 and are allowed.
        return (hs.getFailRate() <= failRateThreshold);
    }

    public void recordResult(InetSocketAddress addr, boolean result) {
        if (!AddressUtils.isIPv6Address(addr)) {
            return;
        }
        String host = addr.getHostName();

        HostStatistics hs = hostStats.get(host);
        if (hs == null) {
            hs = new HostStatistics(host);
            // putIfAbsent keeps a single counter per host when threads race; the losing thread
            // adopts the stored instance.
            HostStatistics exist = hostStats.putIfAbsent(host, hs);
            hs = (exist != null) ? exist : hs;

        }

        if (result) {
            hs.recordSuccess();
        } else {
            hs.recordFailure();
        }

    }

    static class HostStatistics
    {
        AtomicLong successCount = new AtomicLong(0); // 成功计数
        AtomicLong failCount = new AtomicLong(0);    // 失败计数
        String host = null;

        public HostStatistics(String host)
        {
            this.host = host;
        }

        public float getFailRate()
        {
            long sum = getRequestSum();
            if (sum == 0)
            {
                return 0;
            }

            // Fewer than three recorded attempts count as no failures.
            if (sum < 3) {
                return 0;
            }

            float rate = (float) failCount.get() / (float) sum;
            IPv6Logger.log("IPv6ConnectionStatistics", "Host: " + host + ", fail rate = " + rate + ", fail time = " + failCount.get());
            return rate;
        }

        public long getRequestSum()
        {
            long sum = successCount.get() + failCount.get();
            IPv6Logger.log("IPv6ConnectionStatistics", "Host: " + host +  ", request sum = " + sum);
            return sum;
        }

        public void recordFailure()
        {
            failCount.incrementAndGet();
        }

        public void recordSuccess()
        {
            successCount.incrementAndGet();
        }
    }
}
