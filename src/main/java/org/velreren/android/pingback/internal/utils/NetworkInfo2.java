/*
 * Reads the active network from ConnectivityManager and maps it to the codes listed above. Every
 * lookup goes through activeNetwork, which treats a null context, a missing system service or a
 * SecurityException as having no network. setContextInfoProvider only forwards the provider to
 * InternalConfig.
 */
package org.velreren.android.pingback.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.velreren.android.pingback.env.ContextInfoProvider;
import org.velreren.android.pingback.internal.InternalConfig;
import org.velreren.android.pingback.util.DeviceInfo;

/**
 * Network state for pingback params: availability, type ("-1" none, "1" wifi, "2"/"3"/"4" for
 * 2G/3G/4G, "5" other mobile, "0" other) and the wifi MAC.
 */
public final class NetworkInfo2 {
    private NetworkInfo2() {
    }

    public static void setContextInfoProvider(ContextInfoProvider provider) {
        InternalConfig.setContextInfoProvider(provider);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as none, giving "-1".
        if (info == null || !info.isConnected()) {
            return "-1";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1";
        }
        // Wifi is checked first. Any other non-mobile transport, such as ethernet, gives "0".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "0";
        }
        // The mobile subtype picks the generation. For example, HSPAP gives "3" and only LTE gives
        // "4". Any subtype not listed here, including an unknown one, falls to "5".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4";
            default:
                return "5";
        }
    }

    public static String getWifiMac(Context context) {
        return DeviceInfo.getWifiMac();
    }
}
