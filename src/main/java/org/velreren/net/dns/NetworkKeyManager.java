/*
 * Computes a string key for the current network. On Wi-Fi the key is the SSID and BSSID joined by
 * "_". On 3G, 4G or 5G mobile it is a fixed prefix plus the SIM operator code. It is null for
 * other statuses or when the system gives no usable info. getCurrentKey returns the stored key and
 * refreshes it by age: synchronously on the caller's thread when very old, or by posting to a
 * private HandlerThread when moderately old. updateKey is the only writer of the key and
 * timestamp, and it serves both refresh paths and callers reporting a network change.
 */
package org.velreren.net.dns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.NetLog;
import org.velreren.net.toolbox.NetworkUtils;

public class NetworkKeyManager {
    /**
     * Stays null until the first update, and is set back to null whenever buildKey finds no usable
     * network info, so callers must handle null.
     */
    private String currentKey = null;
    // Timestamp of the last key update, using SystemClock.elapsedRealtime().
    // Writes happen under synchronized(this) in updateKey(); reads in getCurrentKey() are unsynchronized.
    private long keyTimestamp = 0;
    private Context context;
    private Handler handler;
    private HandlerThread thread;


    /**
     * Starts a dedicated HandlerThread whose handler calls refreshKey for messages with what == 1
     * that carry the request time as a Long.
     */
    public NetworkKeyManager(Context context) {
        this.context = context;
        this.thread = new HandlerThread("NetworkKeyManager");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                long now = 0;
                if (msg.what == 1) {
                    // The refresh is stamped with the time scheduleRefresh was called, not the
                    // time it runs.
                    now = ((Long) msg.obj).longValue();
                    NetworkKeyManager.this.refreshKey(now);
                }
            }
        };
    }

    public String getCurrentKey() {
        long now = SystemClock.elapsedRealtime();
        // The thresholds are 600000 ms and 30000 ms. Example: with the key updated at 100000, a
        // call at 140000 posts an async refresh and still returns the old key, while a call at
        // 800000 refreshes before returning. Every call in the 30 s to 10 min window posts another
        // message until the handler updates the timestamp.
        if (now - this.keyTimestamp > 600000) {
            this.refreshKey(now);
        } else if (now - this.keyTimestamp > 30000) {
            this.scheduleRefresh(now);
        }
        NetLog.d("getCurrentKey costs %s", SystemClock.elapsedRealtime() - now);
        return this.currentKey;
    }

    public void refreshKey(long now) {
        NetworkUtils.NetworkStatus status = NetworkUtils.getNetworkStatus(this.context);
        this.updateKey(now, status);
    }

    /**
     * Returns null when the context, WifiManager or connection info is missing, or when the BSSID
     * is empty; an exception from getConnectionInfo is printed and treated as no info.
     */
    private String getWifiKey(Context context) {
        if (context == null) {
            return null;
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String key = null;
            WifiInfo wi = null;

            try {
                if (wifiManager == null) {
                    return null;
                }

                wi = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (wi == null) {
                return null;
            } else {
                String ssid;
                String bssid;
                ssid = wi.getSSID();
                bssid = wi.getBSSID();
                if (TextUtils.isEmpty(bssid)) {
                    return null;
                } else {
                    if (ssid != null) {
                        // Example: SSID "net" with BSSID "aa:bb" gives "net_aa:bb", and a null
                        // SSID gives "_aa:bb".
                        key = ssid + "_" + bssid;
                    } else {
                        key = "" + "_" + bssid;
                    }

                    return key;
                }
            }
        }
    }

    /**
     * Each call posts its own message, so the handler thread runs one refresh per post.
     */
    public void scheduleRefresh(long now) {
        this.handler.sendMessage(Message.obtain(this.handler, 1, Long.valueOf(now)));
    }

    /**
     * buildKey's system queries run outside the lock; only the paired assignment of key and
     * timestamp is synchronized so the two change together.
     */
    public void updateKey(long now, NetworkUtils.NetworkStatus networkStatus) {
        String newKey = this.buildKey(NetConfigHolder.getInstance().getContext(), networkStatus);
        synchronized (this) {
            this.currentKey = newKey;
            this.keyTimestamp = now;
        }
        NetLog.d("updateCurrentKey costs %s", SystemClock.elapsedRealtime() - now);
    }

    private String buildKey(Context context, NetworkUtils.NetworkStatus networkStatus) {
        if (networkStatus == NetworkUtils.NetworkStatus.WIFI) {
            return this.getWifiKey(context);
        } else {
            // Statuses other than WIFI and MOBILE_3G/4G/5G produce a null key.
            return networkStatus != NetworkUtils.NetworkStatus.MOBILE_4G
                    && networkStatus != NetworkUtils.NetworkStatus.MOBILE_3G
                    && networkStatus != NetworkUtils.NetworkStatus.MOBILE_5G
                    ? null : this.getMobileKey(context);
        }
    }

    /**
     * The key is "[MOBILE_NETWORK]_" followed by the SIM operator code; a missing TelephonyManager
     * or an empty operator gives null.
     */
    private String getMobileKey(Context context) {
        if (context == null) {
            return null;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simOperator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(simOperator)) {
                    simOperator = "[MOBILE_NETWORK]" + "_" + simOperator;

                    return simOperator;
                }
            }

            return null;
        }
    }

}
