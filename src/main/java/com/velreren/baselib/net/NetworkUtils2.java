/*
 * Static helpers that read ConnectivityManager and TelephonyManager to describe the current
 * network as a NetworkStatus, a readable name or a numeric string code. getActiveNetworkInfo is
 * the base query most methods build on; when the default network is missing or not connected, it
 * scans all networks for a connected one. The mobile generation comes from
 * PrivacyApi.getNetworkType, which two switch tables map to a NetworkStatus or a code. One static
 * NetworkInfo is shared as a cache: getCachedNetworkInfo fills it lazily, and setCachedNetworkInfo
 * overwrites it, as the receiver does on every broadcast.
 */
package com.velreren.baselib.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import com.velreren.baselib.privacy.PrivacyApi;

/**
 * Network helper.
 */
public class NetworkUtils2 {
    /**
     * Null means no cached value, so the next cached read runs a live query.
     */
    private static NetworkInfo cachedNetworkInfo;

    /**
     * get active network info
     *
     * @param context context
     * @return NetworkInfo
     */
    @SuppressLint({"WrongConstant", "MissingPermission"})
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns null for a null context, a missing manager or a failing call; otherwise only
        // connected infos come back.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = null;
        try {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException e) {
            ExceptionUtils.logException(e);
        }
        if (null == manager) {
            return null;
        }
        NetworkInfo networkInfo = null;
        try {
            // A RuntimeException here returns null at once, without the fallback scan.
            networkInfo = manager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
        // A default network that is present but not connected is skipped in favour of scanning all
        // networks.
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo;
        }
        return getActiveNetworkInfoFromManager(manager);
    }

    public static NetworkInfo getCachedNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // A null result is stored but not sticky, because the null check sends every later call
        // back to the live query.
        if (null != cachedNetworkInfo) {
            return cachedNetworkInfo;
        }
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        cachedNetworkInfo = networkInfo;
        return networkInfo;
    }

    /**
     * Get network type, carriers type.
     *
     * @param context Context
     * @return Network type code.
     */
    public static String getBiNetworkType(Context context) {
        if (context == null) {
            // "-999" is the code for a missing context, matching getBiNetworkTypeCode.
            return "-999";
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return getBiNetworkTypeCode(context, activeNetwork);
    }

    @SuppressLint("WrongConstant")
    public static String getCachedBiNetworkType(Context context) {
        if (context == null) {
            return "-999";
        }
        // A null cache makes getBiNetworkTypeCode fall back to a live query, so stale data only
        // appears when a non-null info was cached.
        NetworkInfo cachedNetwork = getCachedNetworkInfo(context);
        return getBiNetworkTypeCode(context, cachedNetwork);
    }

    /**
     * get current NetWorkStatus
     *
     * @param context context
     * @return Instance of NetworkStatus
     * @see NetworkStatus
     */
    public static NetworkStatus getNetworkStatus(Context context) {
        return getCurrentNetworkStatus(context);
    }

    @SuppressLint("WrongConstant")
    public static NetworkStatus getMobileNetworkStatus(Context context) {
        // Context must be non-null here; a missing telephony service yields OTHER.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return NetworkStatus.OTHER;
        }
        int netType = PrivacyApi.getNetworkType(context);
        DebugLog.print("NetWorkTypeUtils", "get network status by type:", netType);
        // Groups radio types into generations: for example LTE gives MOBILE_4G, NR gives
        // MOBILE_5G, and any unlisted type gives OTHER.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkStatus.MOBILE_2G;

            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkStatus.MOBILE_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
                return NetworkStatus.MOBILE_4G;

            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkStatus.MOBILE_5G;

            default:
                return NetworkStatus.OTHER;
        }
    }

    public static NetworkStatus getCurrentNetworkStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            // No connected network maps to OFF. Only TYPE_WIFI is treated as Wi-Fi; every other
            // connected type goes through the telephony mapping, so it comes out as a mobile
            // generation or OTHER.
            return NetworkStatus.OFF;
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return NetworkStatus.WIFI;
        }
        return getMobileNetworkStatus(context);
    }

    /**
     * get current network type name.
     *
     * @param context context
     * @return String
     */
    public static String getNetworkTypeName(Context context) {
        String type;
        NetworkStatus status = getCurrentNetworkStatus(context);
        switch (status) {
            case WIFI:
                type = "wifi";
                break;
            case OFF:
                type = "none";
                break;
            case OTHER:
                type = "unknown";
                break;
            case MOBILE_2G:
                type = "2G";
                break;
            case MOBILE_3G:
                type = "3G";
                break;
            case MOBILE_4G:
                type = "4G";
                break;
            case MOBILE_5G:
                type = "5G";
                break;
            default:
                type = "unknown";
                break;
        }
        DebugLog.print("NetWorkTypeUtils", "get network type str:", type);
        return type;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiBssid(Context context) {
        // Stays empty for a null context, a missing permission, a missing manager, a failed query
        // or an empty BSSID.
        String bssid = "";

        if (context == null || context.getApplicationContext() == null) {
            return bssid;
        }
        boolean hasPermission = false;
        try {
            // The permission is checked for this process's own pid and uid; an exception leaves it
            // treated as not granted.
            hasPermission =
                    context.checkPermission("android.permission.ACCESS_WIFI_STATE", Process.myPid(),
                            Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
        }

        if (!hasPermission) {
            return bssid;
        }
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (RuntimeException e) {
            }
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                bssid = wifiInfo.getBSSID();
            }
        }

        return bssid;
    }

    public static void setCachedNetworkInfo(NetworkInfo info) {
        // Overwrites the shared cache; passing null makes the next getCachedNetworkInfo query
        // again.
        cachedNetworkInfo = info;
    }

    /**
     * this method will get network info from ConnectivityManager with loop
     */
    @SuppressLint("MissingPermission")
    public static NetworkInfo getActiveNetworkInfoFromManager(ConnectivityManager manager) {
        if (null == manager) {
            return null;
        }
        NetworkInfo activeNetworkInfo = null;
        // Below API 23 the first connected entry of getAllNetworkInfo wins, in array order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (null != networkInfos && networkInfos.length > 0) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (null != networkInfo && networkInfo.isConnected()) {
                        activeNetworkInfo = networkInfo;
                        break;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 null networks, networks without capabilities and VPN transports are
            // skipped; the first connected network with the INTERNET capability wins.
            Network[] allNetworks = manager.getAllNetworks();
            if (null != allNetworks && allNetworks.length > 0) {
                NetworkInfo currentNetInfo = null;
                for (Network network : allNetworks) {
                    if (null == network) {
                        continue;
                    }
                    NetworkCapabilities capabilities = null;
                    // Reset each pass so a network whose lookup throws cannot reuse the previous
                    // network's info.
                    currentNetInfo = null;
                    try {
                        capabilities = manager.getNetworkCapabilities(network);
                        if (null == capabilities || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            continue;
                        }
                        currentNetInfo = manager.getNetworkInfo(network);
                    } catch (NullPointerException e) {
                        // After a logged exception currentNetInfo stays null, so this network is
                        // skipped and the scan continues.
                        ExceptionUtils.logException(e);
                    } catch (RuntimeException e) {
                        ExceptionUtils.logException(e);
                    }
                    if (null != currentNetInfo && currentNetInfo.isConnected() && null != capabilities
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        activeNetworkInfo = currentNetInfo;
                        break;
                    }
                }
            }
        }
        // Null when no network qualifies.
        return activeNetworkInfo;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkStatus nStatus = getCurrentNetworkStatus(context);
        // OTHER counts as mobile here, so any connected non-Wi-Fi network returns true.
        if (nStatus == NetworkStatus.WIFI || nStatus == NetworkStatus.OFF) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // getActiveNetworkInfo only returns connected infos, so non-null means connected.
        return (activeNetworkInfo != null);
    }

    public static void logEvent(String bssid) {
    }

    /**
     * Codes: "-999" for a null context, "-1" for no network, "1" for Wi-Fi, "-1000" when telephony
     * is missing, per-radio codes for mobile, "25" for Bluetooth, "26" for VPN, and 3000 plus the
     * type for anything else.
     */
    private static String getBiNetworkTypeCode(Context context, NetworkInfo activeNetwork) {
        if (context == null) {
            return "-999";
        }
        // A null argument, such as an empty cache, triggers one live query before giving up with
        // "-1".
        if (activeNetwork == null) {
            activeNetwork = getActiveNetworkInfo(context);
        }
        if (activeNetwork == null) {
            return "-1";// no net
        }
        String netType = "-999";
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "1";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "-1000";
            }
            int mobileType = PrivacyApi.getNetworkType(context);
            switch (mobileType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netType = "2";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "3";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "4";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "8";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netType = "9";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netType = "10";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "11";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netType = "5";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = "6";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = "7";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = "16";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netType = "13";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "14";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = "15";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = "12";
                    break;
                case TelephonyManager.NETWORK_TYPE_GSM:
                    netType = "17";
                    break;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    netType = "18";
                    break;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    netType = "19";
                    break;
                case 19:
                    netType = "21";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    netType = "20";
                    break;
                default:
                    // Unlisted radio types are offset by 2000, so a type of 0 yields "2000".
                    netType = "" + (mobileType + 2000);
                    break;
            }
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            netType = "25";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
            netType = "26";
        } else {
            // Other connection types are offset by 3000, so type 9 yields "3009".
            netType = "" + (3000 + activeNetwork.getType());
        }
        DebugLog.logMessage("NetWorkTypeUtils", (Object) ("examplevideo network type to bi:" + netType));
        return netType;
    }
}
