/*
 * Returns the Android release version string and the device model from Build.
 */
package com.iqiyi.pushsdk;

import android.os.Build;

public class DeviceInfo {
    public DeviceInfo() {
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
