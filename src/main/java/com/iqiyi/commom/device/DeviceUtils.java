package com.iqiyi.commom.device;

import android.content.Context;
import android.os.Build;

/**
 * The device line sent with the push auth request.
 */
public class DeviceUtils {
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
}
