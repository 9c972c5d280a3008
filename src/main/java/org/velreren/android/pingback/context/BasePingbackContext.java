/*
 * Supplies default values for the PingbackContext getters so subclasses override only what they
 * need. Device-derived values (androidId, de, imei, macAddress, v) come from DeviceInfo, the
 * Context comes from ContextHolder, hu and huMirror give "-1", and the rest return empty strings.
 * p1 and u have no body here, so a concrete subclass must implement them.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.util.DeviceInfo;

public abstract class BasePingbackContext implements PingbackContext {

    protected BasePingbackContext() {}

    @Override
    public String androidId() {
        // Returns the device serial number from DeviceInfo.
        return DeviceInfo.getSerialNumber();
    }

    @Override
    public String dfp() {
        return "";
    }

    @Override
    public String de() {
        return DeviceInfo.getStringId();
    }

    @Override
    public Context getContext() {
        return ContextHolder.getAppContext();
    }

    @Override
    public String gps() {
        return "";
    }

    @Override
    public String hu() {
        // Routes through huMirror, so a subclass that overrides only huMirror changes both values.
        return huMirror();
    }

    @Override
    public String huMirror() {
        return "-1";
    }

    @Override
    public String hwt() {
        return "";
    }

    @Override
    public String imei() {
        return DeviceInfo.getImei();
    }

    /**
     * Not declared by PingbackContext, so it is reachable only through this class or its
     * subclasses.
     */
    public String lang() {
        return "";
    }

    @Override
    public String macAddress() {
        return DeviceInfo.getWifiMac();
    }

    @Override
    public String mkey() {
        return "";
    }

    @Override
    public String mod() {
        return "";
    }

    @Override
    public String platformId() {
        return "";
    }

    @Override
    public String pu() {
        return "";
    }

    @Override
    public String qyidv2() {
        return "";
    }

    @Override
    public String v() {
        return DeviceInfo.getAppVersion();
    }
}
