package org.velreren.android.network.share.ipv6.common.util;

import android.content.Context;

import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.NetworkUtils2;

/**
 * The current network status, as the IPv6 monitor reads it.
 */
public class NetworkUtils {

    public static NetworkStatus getNetworkStatus(Context context) {
        return NetworkUtils2.getNetworkStatus(context);
    }
}
