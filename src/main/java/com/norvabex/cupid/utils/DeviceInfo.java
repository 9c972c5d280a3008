package com.norvabex.cupid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Get the information of device ID.
 */
public class DeviceInfo {

    /**
     * A single log tag shared by every lookup in this class.
     */
    private static final String TAG = "[CUPID]";

    /**
     * Get AAID, the advertising ID.
     *
     * @param context from application
     * @return AAID, or an empty string on error
     */
    public static String getAAID(Context context) {
        // The empty string is returned whenever the lookup throws. The exception is only logged,
        // never rethrown.
        String aaid = "";
        try {
            aaid = AdvertisingIdClient.getAdvertisingIdInfo(context).toString();
        } catch (Exception e) {
            Log.e(TAG, "get AAID error. ", e);
        }
        return aaid;
    }

    /**
     * Get Android ID.
     *
     * @param context from application
     * @return AndroidId, or an empty string on error
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            // Settings.Secure.getString returns null when the setting is absent, and that null is
            // returned as is. Only an exception yields the empty string.
            androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "get android id error", e);
        }
        return androidId;
    }

    /**
     * Get the international mobile equipment identity: IMEI.
     *
     * @param context from application
     * @return IMEI, or an empty string on error
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, which is passed through. A missing permission throws
            // SecurityException and a null manager throws NullPointerException; both are caught,
            // so the result is the empty string.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e(TAG, "get imei error", e);
        }
        return imei;
    }

    /**
     * Get the wifi mac address.
     *
     * @param context from application
     * @return macAddress, or an empty string if unavailable
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        // Probes for WifiInfo before touching WifiManager. If the class cannot be loaded, the wifi
        // service is never called and the empty string is returned.
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        boolean isWifiClassExist = false;
        try {
            Class<?> wifiInfoClass = systemClassLoader.loadClass("android.net.wifi.WifiInfo");
            if (wifiInfoClass == null) {
                Log.e(TAG, "cat not get wifi info class.");
            } else {
                isWifiClassExist = true;
            }
        } catch (ClassNotFoundException e) {
            isWifiClassExist = false;
        }
        if (isWifiClassExist) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        // getMacAddress may return null, which replaces the empty default and is
                        // returned to the caller.
                        macAddress = wi.getMacAddress();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "get mac address error", e);
            }
        }
        return macAddress;
    }
}
