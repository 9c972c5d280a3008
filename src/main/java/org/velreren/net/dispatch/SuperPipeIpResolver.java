/*
 * Rewrites an http or https URL so that it goes through a relay IP, keeping the relay IP list in a
 * shared static field. refreshSuperPipeIps asks two dispatch hosts for the list in parallel and
 * blocks the caller on a monitor until one of them succeeds or both finish. If neither succeeds,
 * it asks a third host on the caller's thread. resolveRoute starts that refresh when no list
 * exists, then picks the first or second IP from the route type last recorded for the URL's host.
 */
package org.velreren.net.dispatch;

import android.net.Uri;

import org.velreren.net.NetLog;
import org.velreren.net.dns.DnsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qiyi.extension.DnsResult;

public class SuperPipeIpResolver {
    /**
     * Route type codes carried by IpRoute; resolveRoute compares a host's recorded type with
     * primaryType to decide on the second IP.
     */
    public static int primaryType = 0;
    public static int backupType = 1;
    public static int defaultType = 2;
    public static int systemDnsType = 3;

    private static ThreadPoolExecutor fetchExecutor = (ThreadPoolExecutor) Executors
        .newCachedThreadPool();
    private static final Object lock = new Object();
    /**
     * Last route type recorded per host name by setHostRouteType; a host with no entry is treated
     * as not primary.
     */
    private static ConcurrentHashMap<String, Integer> hostRouteTypes = new ConcurrentHashMap<String, Integer>();
    /**
     * Relay IPs in order of preference; this class assigns it only while it is null, so the first
     * successful fetch wins and later results are dropped.
     */
    private static volatile String[] superPipeIps = null;
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS).readTimeout(6, TimeUnit.SECONDS)
        .writeTimeout(6, TimeUnit.SECONDS).callTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Fetches the list from one dispatch host; when run on the pool it also publishes the list and
     * wakes the waiting caller.
     */
    private static class IpFetchTask implements Runnable {

        private String host;
        private AtomicInteger pendingCounter;

        public IpFetchTask(String host, AtomicInteger counter) {
            this.host = host;
            this.pendingCounter = counter;
        }

        /**
         * Joins the body's lines without separators, splits on semicolons and trims each part, so
         * a body "a; b" yields ["a","b"]. Any part that InetAddress.getByName cannot parse or
         * resolve throws UnknownHostException, and the whole list becomes null. The counter is
         * decremented in finally on every outcome.
         */
        public String[] fetchSystemIps() {
            String url = "http://" + host + "/3f1";
            Request request = new Request.Builder().url(url).build();
            Call call = httpClient.newCall(request);
            BufferedReader reader = null;
            try {
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(call.execute().body().byteStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                String[] ips = sb.toString().split(";");
                if (ips.length > 0) {
                    for (int i = 0; i < ips.length; i++) {
                        ips[i] = ips[i].trim();
                        InetAddress.getByName(ips[i]);
                    }
                    NetLog.debug("fetch schedule system ip by %s successfully", host);
                    return ips;
                } else {
                    return null;
                }
            } catch (IOException e) {
                NetLog.error("fetch schedule system ip by %s failed.", host);
                e.printStackTrace();
                return null;
            }  finally {
                if (pendingCounter != null) {
                    pendingCounter.decrementAndGet();
                }
                if (reader != null) {
                    try {reader.close();} catch (IOException e){}
                }
            }
        }

        @Override
        public void run() {
            String[] ips = fetchSystemIps();
            // The first check avoids locking once a list exists; the recheck inside the lock stops
            // a second successful task from overwriting the first.
            if (ips != null && superPipeIps == null) {
                synchronized (SuperPipeIpResolver.class) {
                    if (superPipeIps == null) {
                        superPipeIps = ips;
                    }
                }
            }

            // Notifies after failures too, so the waiter rechecks the counter instead of sleeping
            // out the timeout.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public static class IpRoute {

        String url;
        int routeType;

        public IpRoute(String url, int routeType, String host) {
            this.url = url;
            this.routeType = routeType;
        }

        public int getRouteType() {
            return routeType;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 从调度HTTP接口获取超级通道IP列表，两个调度地址都失败时再请求备用调度地址
     */
    public static void refreshSuperPipeIps() {
        NetLog.debug("refreshSuperPipeIP");
        AtomicInteger pendingTaskCounter = new AtomicInteger(2);
        IpFetchTask localTask = new IpFetchTask(System.getProperty("superpipe.dispatch.host1", "203.0.113.1"), pendingTaskCounter);
        IpFetchTask remoteTask = new IpFetchTask(System.getProperty("superpipe.dispatch.host2", "203.0.113.2"), pendingTaskCounter);
        fetchExecutor.execute(localTask);
        fetchExecutor.execute(remoteTask);

        synchronized (lock) {
            // The counter starts at 2, one per task. The loop ends when both tasks are done or a
            // list is published, and the 6 second timed wait forces a recheck even if a
            // notification came before this thread began waiting.
            while (pendingTaskCounter.get() > 0 && superPipeIps == null) {
                try {
                    NetLog.debug("start to wait...");
                    lock.wait(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and returns without trying the third host, so
                    // the list may still be null.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        // With no list at this point, both parallel fetches have ended without one; the third host
        // is queried on the calling thread with no counter, since nothing waits on it.
        if (superPipeIps == null) {
            IpFetchTask ffTask = new IpFetchTask(System.getProperty("superpipe.dispatch.host3", "203.0.113.3"), null);
            String[] ips = ffTask.fetchSystemIps();
            if (ips != null && superPipeIps == null) {
                synchronized (SuperPipeIpResolver.class) {
                    if (superPipeIps == null) {
                        superPipeIps = ips;
                    }
                }
            }
        } else {
            NetLog.debug("wait finished, get system ip.");
        }
    }

    public static IpRoute resolveRoute(String url, boolean httpsPingback) {
        if (url == null) {
            return null;
        }

        if (!url.startsWith("http://") && ! url.startsWith("https://")) {
            NetLog.debug("unsupported scheme: %s", url);
            return null;
        }

        // get ip
        if (superPipeIps == null) {
            // Network fetches block this thread, and while every dispatch host fails each call
            // repeats the refresh.
            refreshSuperPipeIps();
        }

        // get url
        Uri u = Uri.parse(url);
        String host = u.getHost();
        Integer lastRouteType = hostRouteTypes.get(host);

        String base = null;
        if (url.startsWith("https://")) {
            base = url.substring(8);
        } else if (url.startsWith("http://")) {
            base = url.substring(7);
        }
        String ip;
        // route type when falling back to the default host
        int routeType = defaultType;
        if (superPipeIps != null && superPipeIps.length > 0) {
            if (lastRouteType != null && lastRouteType == primaryType
                && superPipeIps.length > 1) {
                ip = superPipeIps[1];
                routeType = backupType;
            } else {
                ip = superPipeIps[0];
                routeType = primaryType;
            }
        } else {
            // With no relay list, the first resolved address of the gateway name is used with
            // systemDnsType. If resolution yields nothing or throws, the name itself goes into the
            // URL and the type stays defaultType.
            try {
                DnsResult result = DnsManager.getInstance()
                    .resolveHost("gateway.example", 2, true);
                if (result != null) {
                    List<InetAddress> ips = result.getAddresses();
                    if (ips != null && !ips.isEmpty()) {
                        ip = ips.get(0).getHostAddress();
                        routeType = systemDnsType;
                    } else {
                        ip = "gateway.example";
                    }
                } else {
                    ip = "gateway.example";
                }
            } catch (UnknownHostException e) {
                ip = "gateway.example";
                e.printStackTrace();
            }
        }

        StringBuilder sb = new StringBuilder();
        if (httpsPingback) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(ip).append("/3f1/").append(base);
        return new IpRoute(sb.toString(), routeType, host);
    }

    /**
     * When the recorded type is primaryType, the next resolveRoute for this host picks the second
     * IP.
     */
    public static void setHostRouteType(String host, int routeTye) {
        hostRouteTypes.put(host, routeTye);
    }

}
