/*
 * Collects the connection state, OS release and device model into a new string map for use in
 * passport request bodies.
 */
package com.iqiyi.passportsdk.request.requestbody;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters common to passport request bodies.
 */
public class PPostBody {

    /** The device's network and OS data that the server's risk check reads. */
    public static Map<String, String> getNetworkSecurityParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // "0" means no usable connection. It stays when the context is null, the service is
        // missing, or no active network is connected.
        String net = "0";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // A connected Wi-Fi network gives "1"; any other connected type, such as mobile
                // data, gives "2".
                net = info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
            }
        }
        params.put("net_sts", net);
        // These two entries do not depend on the context, so the returned map always holds exactly
        // three keys.
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("dev_model", Build.MODEL);
        return params;
    }
}
