/*
 * Reports the device's connectivity: it finds a connected NetworkInfo, sorts it into a coarse
 * NetworkStatus, or encodes it as a numeric string code. getNetworkType2 caches that code in
 * static fields for 30 seconds. setNetworkInfo instead stores a supplied NetworkInfo and
 * recomputes the code at once, using the context held by NetConfigHolder. Both writers update the
 * cache while holding the NetworkUtils class lock. The class also probes for an IPv6 route with a
 * UDP socket and decides whether an exception counts as a network error.
 */
package org.velreren.net.toolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.NetLog;

public class NetworkUtils {
    /**
     * Cached type code from getNetworkTypeCode, valid for 30000 ms after sLastUpdate.
     */
    private static String sNetworkType;
    /**
     * Only set by setNetworkInfo and read by refreshNetworkType; getNetworkType2 queries the
     * system instead.
     */
    private static NetworkInfo sNetworkInfo;
    private static long sLastUpdate;

    /**
     * Returns the active network when it is connected, otherwise the first connected network found
     * by getConnectedNetworkInfo. It returns null for a null context, a missing
     * ConnectivityManager or any exception.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                return null;
            }
            NetworkInfo ni = mgr.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                return ni;
            }
            ni = getConnectedNetworkInfo(mgr);

            return ni;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A static synchronized method locks NetworkUtils.class, the same monitor getNetworkType2
     * uses, so a push from setNetworkInfo and a timed refresh cannot interleave their writes to
     * the cache fields.
     */
    private static synchronized void refreshNetworkType() {
        sNetworkType = getNetworkTypeCode(NetConfigHolder.getInstance().getContext(), sNetworkInfo);
        sLastUpdate = System.currentTimeMillis();
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        // A null context yields null rather than OFF, so callers must check for both.
        if (context == null) {
            return null;
        }
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return NetworkStatus.OFF;
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return NetworkStatus.WIFI;
        }
        if (ConnectivityManager.TYPE_ETHERNET == info.getType()
                || ConnectivityManager.TYPE_BLUETOOTH == info.getType()) {
            return NetworkStatus.OTHER;
        }
        // Any type other than WiFi, Ethernet or Bluetooth, mobile included, is classified by the
        // telephony subtype.
        int subType = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkType();
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            {
                return NetworkStatus.MOBILE_2G;
            }
            case TelephonyManager.NETWORK_TYPE_LTE:
            {
                return NetworkStatus.MOBILE_4G;
            }
            case TelephonyManager.NETWORK_TYPE_NR:
            {
                return NetworkStatus.MOBILE_5G;
            }
            // Any subtype not listed, including an unknown one, counts as 3G; for example UMTS or
            // HSPA give MOBILE_3G.
            default:
            {
                return NetworkStatus.MOBILE_3G;
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static String getNetworkType2(Context context) {
        // Double-checked cache: a lock-free check first, then a second check under the lock, so
        // only one thread recomputes. For example, with a code cached at time 0, a call at 29999
        // ms returns it, while a call at 30000 ms recomputes.
        long currTime = System.currentTimeMillis();
        if (sNetworkType != null && (currTime - sLastUpdate) < 30000) {
            return sNetworkType;
        }
        // A fresh cached code is returned even for a null context, because that check comes first;
        // a stale cache with a null context gives "-999" without storing it.
        if (context == null) {
            return "-999";
        }
        synchronized (NetworkUtils.class) {
            if (sNetworkType != null && (currTime - sLastUpdate) < 30000) {
                return sNetworkType;
            }
            sNetworkType = getNetworkTypeCode(context, getNetworkInfo(context));
            sLastUpdate = currTime;
            return sNetworkType;
        }
    }

    @SuppressLint("MissingPermission")
    public static NetworkInfo getConnectedNetworkInfo(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        try {
            // Below Android M the first connected entry of getAllNetworkInfo wins. From M on,
            // networks without capabilities or carrying a VPN transport are skipped, and a network
            // must be connected and offer INTERNET capability to be returned.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                if (infos != null && infos.length > 0) {
                    for (NetworkInfo ni : infos) {
                        if (ni != null && ni.isConnected()) {
                            return ni;
                        }
                    }
                }
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Network[] networks = connectivityManager.getAllNetworks();
                if(networks != null && networks.length > 0){
                    for(Network network : networks) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities == null
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            continue;
                        }
                        NetworkInfo info =connectivityManager.getNetworkInfo(network);
                        if (info != null && info.isConnected() &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            return info;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while scanning is swallowed and the method falls through to null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Stores the given {@link NetworkInfo} and refreshes the cached network type code.
     *
     * @param info The {@link NetworkInfo} to use for the network type.
     */
    public static void setNetworkInfo(NetworkInfo info) {
        sNetworkInfo = info;
        // refreshNetworkType reads sNetworkInfo, so it must be assigned first; the code is
        // computed with NetConfigHolder's context, and if that is null the code becomes "-999".
        refreshNetworkType();
    }

    /**
     * "-999" means no context and "-1" means no network info or an unmatched mobile subtype. WiFi
     * gives "1", and mobile subtypes give codes from "2" to "20", for example LTE gives "14".
     * Bluetooth gives "25", VPN gives "26", and any other type, Ethernet included, gives "-1000".
     */
    private static String getNetworkTypeCode(Context context, NetworkInfo info) {
        if (context == null) {
            return "-999";
        }
        if (info == null) {
            return "-1";
        }
        String result = "-1";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            result = "1";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    result = "2";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    result = "3";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = "4";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    result = "7";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    result = "5";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    result = "6";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = "14";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    result = "9";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    result = "10";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    result = "13";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    result = "8";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    result = "11";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    result = "15";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = "12";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = "16";
                    break;
                case TelephonyManager.NETWORK_TYPE_GSM:
                    result = "17";
                    break;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    result = "18";
                    break;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    result = "19";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    result = "20";
                    break;
                default:
                    break;
            }
        } else if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            result = "25";
        } else if (info.getType() == ConnectivityManager.TYPE_VPN) {
            result = "26";
        } else {
            result = "-1000";
        }
        return result;
    }

    /**
     * getNetworkStatus returns OTHER only for Ethernet or Bluetooth networks.
     */
    public enum NetworkStatus {
        /**
         * 网络连接断开
         */
        OFF,
        /**
         * GPRS、EDGE、CDMA等2G网络类型
         */
        MOBILE_2G,
        /**
         * 其余移动数据网络类型
         */
        MOBILE_3G,
        /**
         * 4G
         */
        MOBILE_4G,
        /**
         * 5G
         */
        MOBILE_5G,
        /**
         * WIFI连接
         */
        WIFI,
        /**
         * 未知
         */
        OTHER
    }

    /**
     * Connecting a DatagramSocket only fixes its remote address and sends no data, so the connect
     * fails with an IOException when no IPv6 route exists. Other exception types are not caught
     * here.
     */
    public static boolean isIpv6Supported() {
        DatagramSocket testSocket = null;
        try {
            // tag the probe socket's traffic for stats
            TrafficStats.setThreadStatsTag(244192303);
            testSocket = new DatagramSocket();
            InetAddress address = InetAddress.getByName("2000::");
            testSocket.connect(new InetSocketAddress(address, 0));
            NetLog.log("current network support IPv6");
            return true;
        } catch (IOException e) {
            NetLog.log("current network doesn't support IPv6");
        } finally {
            if (testSocket != null) {
                // The finally block closes the socket on both the success and the failure path.
                testSocket.close();
            }
        }
        return false;
    }

    /**
     * 判断是否是网络异常
     */
    public static boolean isNetworkException(Throwable e) {
        // instanceof also matches subclasses, so ConnectException, a SocketException, counts as a
        // network error. Only the throwable itself is tested, not its cause chain, and a null
        // argument gives false.
        if (e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof SocketException
                || e instanceof ProtocolException
                || e instanceof SSLException)
            return true;
        return false;
    }
}
