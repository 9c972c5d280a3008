package com.velreren.baselib.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velreren.baselib.privacy.PrivacyApi;

/**
 * 获取系统级别的设备信息
 */

public final class DeviceUtils {

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        return PrivacyApi.getDeviceId(context);
    }

    /**
     * Returns whatever PrivacyApi.getSubscriberId returns, not the value of getDeviceId.
     */
    public static String getUniqueDeviceId(Context context) {
        return PrivacyApi.getSubscriberId(context);
    }

}
