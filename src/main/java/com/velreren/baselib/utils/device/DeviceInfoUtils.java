package com.velreren.baselib.utils.device;

import android.os.Build;

/**
 * Device model, system version and the system's HTTP user agent.
 */
public class DeviceInfoUtils {

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
