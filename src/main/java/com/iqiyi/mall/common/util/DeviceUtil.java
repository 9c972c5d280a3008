/*
 * Static device helpers. config stores the application context that the display and network
 * methods read. The rest convert dp and px, describe the screen, OS and maker, and classify the
 * active network. The device id is only what setDeviceId last stored.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {
    /**
     * Null until config runs. dip2px(float), the screen methods and the network methods
     * dereference it, so they fail before then.
     */
    private static Context sContext;
    private static String sDeviceId;

    public static void config(Context context) {
        // The application context is kept rather than the given one, so the static field does not
        // hold an activity.
        sContext = context.getApplicationContext();
    }

    public static void setDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

    public static String getDeviceID() {
        return sDeviceId;
    }

    private static DisplayMetrics metrics() {
        return sContext.getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. 10dp at
        // density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static String getResolution() {
        // Width then height in pixels, as in "1080*2340".
        return getScreenWidth() + "*" + getScreenHeight();
    }

    public static String getOSVer() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network. Both callers then
        // report no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnecting() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getSimpleNetWorkType() {
        if (!isNetworkConnected()) {
            return "none";
        }
        // Reached only when connected, so anything other than Wi-Fi counts as mobile, including
        // networks that are neither.
        return isWifiConnecting() ? "wifi" : "mobile";
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (another cellular network) or "none".
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Only the listed subtypes get a generation. HSUPA or EVDO_A, for example, fall to default
        // and give "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
