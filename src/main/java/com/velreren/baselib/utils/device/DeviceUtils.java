package com.velreren.baselib.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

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

    /**
     * The name the user gave the device (Settings.Global device_name), else the model.
     */
    public static String getDeviceName(Context context) {
        String name = null;
        if (context != null) {
            try {
                name = Settings.Global.getString(context.getContentResolver(), "device_name");
            } catch (RuntimeException e) {
                name = null;
            }
        }
        return name == null || name.trim().length() == 0 ? getDeviceModel() : name;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The platform the app runs on. */
    public static String getPlatformType() {
        return "android";
    }

    /** The device's QY id (QyContext's), sent with downloads. */
    public static String getQyId(Context context) {
        return org.velreren.context.QyContext.getQiyiIdV2(context);
    }

    /** The system HTTP user agent, "" when the system has none. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
