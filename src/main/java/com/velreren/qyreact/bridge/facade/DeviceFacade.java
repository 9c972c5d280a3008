/*
 * Static access to device, session and environment details; every method delegates straight to the
 * bridge from BridgeHolder and returns its answer unchanged, so with a plain StubBridge installed
 * strings come back null, booleans false and the bridge version 3. Any call throws
 * IllegalArgumentException before a bridge is set.
 */
package com.velreren.qyreact.bridge.facade;

import android.content.Context;

public class DeviceFacade extends BridgeHolder {

    public static String getModel() {
        return getBridge().getModel();
    }

    public static String getBrand() {
        return getBridge().getBrand();
    }

    /**
     * The context is passed through unchanged to the installed bridge.
     */
    public static String getDeviceId(final Context context) {

        return getBridge().getDeviceId(context);
    }

    public static String getImei(final Context context) {

        return getBridge().getImei(context);
    }

    public static String getNetworkType(final Context context) {

        return getBridge().getNetworkType(context);
    }

    public static String getMacAddress(Context context) {

        return getBridge().getMacAddress(context);
    }

    public static String getAppVersion(Context context) {

        return getBridge().getAppVersion(context);
    }


    public static String getOsVersion(Context context) {

        return getBridge().getOsVersion(context);
    }

    public static boolean isRooted() {

        return getBridge().isRooted();
    }

    /**
     * Session id, channel id, debug mode and bridge version come from BaseBridge's own methods
     * rather than DeviceInfo, defaulting to null, null, false and 3.
     */
    public static String getSessionId() {

        return getBridge().getSessionId();
    }

    public static String getChannelId() {

        return getBridge().getChannelId();
    }

    public static boolean isDebugMode() {
        return getBridge().isDebugMode();
    }

    public static String getManufacturer() {
        return getBridge().getManufacturer();
    }

    public static String getAndroidId(final Context context) {
        return getBridge().getAndroidId(context);
    }

    public static int getBridgeVersion() {
        return getBridge().getBridgeVersion();
    }
}
