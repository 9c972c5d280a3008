/*
 * Keeps a cached network status for the app. A single shared receiver, registered for connectivity
 * broadcasts, refreshes the status on each change. isMobile4G also re-reads the status directly
 * when the last direct check is more than 30 seconds old. Callers only learn whether the cached
 * status is MOBILE_4G.
 */
package org.velreren.android.network.share.ipv6.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.velreren.baselib.net.NetworkStatus;
import org.velreren.android.network.share.ipv6.common.util.NetworkUtils;

public class IPv6NetworkMonitor extends BroadcastReceiver {

    private long lastCheckTime = 0;
    private Context appContext;
    private NetworkStatus networkStatus;
    private static volatile IPv6NetworkMonitor instance = null;

    public static IPv6NetworkMonitor getInstance(Context context)
    {
        if (instance == null) {
            synchronized (IPv6NetworkMonitor.class) {
                if (instance == null) {
                    instance = new IPv6NetworkMonitor(context);
                    instance.register(instance.appContext);
                }
            }
        }

        return instance;
    }

    // 不允许外部调用
    private IPv6NetworkMonitor(Context context)
    {
        appContext = context.getApplicationContext();
        networkStatus = NetworkUtils.getNetworkStatus(context);
        lastCheckTime = SystemClock.elapsedRealtime();
    }

    private void register(Context context) {
        // A failed registration is ignored, and the status is then updated only by the timed
        // re-read in isMobile4G.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            NetworkStatus temNetworkStatus = NetworkUtils.getNetworkStatus(context);
            // Broadcast updates do not reset lastCheckTime, so the timed re-read still runs 30
            // seconds after the previous one.
            networkStatus = temNetworkStatus;
            IPv6Logger.log("IPv6NetworkMonitor", "receive CONNECTIVITY_ACTION intent, network status = " + networkStatus);
        }

    }

    public boolean isMobile4G() {
        long ts1 = SystemClock.elapsedRealtime();
        long lct = lastCheckTime;
        // Example: a last check at 10,000 ms and now at 45,000 ms gives 35,000 > 30,000. The
        // status is then fetched before taking the lock and stored only if no other thread has
        // stored one first.
        if ((ts1 - lct) > 30 * 1000) {
            NetworkStatus network = NetworkUtils.getNetworkStatus(appContext);
            IPv6Logger.log("IPv6NetworkMonitor", "actively getNetworkStatus = " + network);
            synchronized (this) {
                // 加锁后再次确认，避免并发时重复更新
                if ((ts1 - lastCheckTime) > 30 * 1000) {
                    networkStatus = network;
                    lastCheckTime = ts1;
                }
            }
        }

        long ts2 = 0;
        // The logged cost covers only the optional refresh above, measured from ts1.
        if (IPv6Logger.enabled) {
            ts2 = SystemClock.elapsedRealtime();
        }

        boolean result = networkStatus == NetworkStatus.MOBILE_4G;
        if (IPv6Logger.enabled) {
                IPv6Logger.log("IPv6NetworkMonitor",
                        "networkStatus = " + networkStatus + ", isLTENetwork cost " + (ts2 - ts1) + " ms.");
        }

        return result;
    }
}
