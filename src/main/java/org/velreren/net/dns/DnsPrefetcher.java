/*
 * Resolves host names ahead of use on a shared thread pool through the given system resolver. Each
 * non-null result is stored in both cache layers under the key current when resolution ends. The
 * outcome is reported through an optional callback.
 */
package org.velreren.net.dns;

import android.os.Process;
import android.text.TextUtils;

import org.velreren.net.NetLog;
import org.velreren.net.thread.ThreadPoolManager;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executor;

import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

public class DnsPrefetcher {
    private Executor executor;
    private DnsCacheLayer primaryCache;
    private DnsCacheLayer secondaryCache;
    private QYDns systemDns;
    private NetworkKeyManager keyProvider;

    public DnsPrefetcher(DnsCacheLayer primary, DnsCacheLayer secondary, QYDns systemDns, NetworkKeyManager keyManager) {
        this.executor = ThreadPoolManager.getInstance().getExecutor();
        this.primaryCache = primary;
        this.secondaryCache = secondary;
        this.systemDns = systemDns;
        this.keyProvider = keyManager;
    }

    /**
     * An empty host returns at once with no callback. Otherwise the work and the callback run on
     * an executor thread at background priority; if systemDns is null the task does nothing and no
     * callback fires.
     */
    public void prefetch(final String host, final DnsCallback dnsCallback) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                NetLog.debug("start to get default dns for %s", host);
                if (systemDns != null) {
                    DnsResult dnsResult;
                    try {
                        dnsResult = systemDns.resolveHost(host);
                        // The key is read after the lookup, so the result is filed under the key
                        // in effect when resolution ends, not when it was requested.
                        String key = keyProvider.getCurrentKey();
                        // A null result counts as a failure and nothing is cached; a thrown
                        // UnknownHostException also reports a failure.
                        if (dnsResult != null) {
                            if (primaryCache != null) {
                                primaryCache.putDns(key, host, dnsResult);
                            }
                            if (secondaryCache != null) {
                                secondaryCache.putDns(key, host, dnsResult);
                            }
                            if (dnsCallback != null) {
                                dnsCallback.onPrefetchSuccess(host, dnsResult);
                            }
                        } else {
                            if (dnsCallback != null) {
                                dnsCallback.onPrefetchFailure(host);
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        if (dnsCallback != null) {
                            dnsCallback.onPrefetchFailure(host);
                        }
                    }
                }
                NetLog.debug("finished getting default dns for %s", host);
            }
        });
    }

    /**
     * Submits one independent task per host in list order; duplicate hosts are resolved again, and
     * tasks may finish in any order.
     */
    public void prefetchAll(List<String> hosts, DnsCallback dnsCallback) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        for (String host : hosts) {
            prefetch(host, dnsCallback);
        }
    }
}
