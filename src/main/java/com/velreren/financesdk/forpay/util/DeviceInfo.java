/*
 * Hands the pingback code the device values held by the SDK manager. Each getter fetches the
 * device again on every call, so values set after startup are seen. Three getters return the same
 * qiyiId.
 */
package com.velreren.financesdk.forpay.util;

import com.velreren.financesdk.forpay.base.init.SdkManager;

/**
 * The device values of the finance SDK's pingbacks.
 */
public class DeviceInfo {

    /**
     * With no device set yet, a fresh empty DeviceInfo is built on each call, so getters give that
     * model's defaults instead of failing on null.
     */
    private static com.velreren.financesdk.forpay.base.init.model.DeviceInfo device() {
        com.velreren.financesdk.forpay.base.init.model.DeviceInfo device = SdkManager.getInstance().getDevice();
        return device != null ? device : new com.velreren.financesdk.forpay.base.init.model.DeviceInfo();
    }

    public static String getBiqid() {
        return device().qiyiId;
    }

    public static String getIqid() {
        return device().qiyiId;
    }

    public static String getQyidv2() {
        return device().qiyiId;
    }

    public static String getDeviceId() {
        return device().deviceId;
    }

    public static String getHuId() {
        return device().huId;
    }

    public static String getMkey() {
        return device().mkey;
    }

    public static String getModel() {
        return device().model;
    }

    public static String getPlatformId() {
        return device().platform;
    }
}
