/*
 * Base ParameterDelegate whose primary and platform ids are set through setters. Device values are
 * read from DeviceInfo, the Context comes from ContextHolder, and the remaining values are fixed
 * defaults. Methods not defined here, such as model and uniqueId, must come from subclasses like
 * DefaultPingbackContext.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.util.DeviceInfo;

@Deprecated
public abstract class MutablePingbackContext implements ParameterDelegate {

    /**
     * Both ids start as empty strings. The setters store whatever they receive, including null,
     * and the getters return it unchanged.
     */
    private String primaryIdValue = "";
    private String platformIdValue = "";

    public void setPrimaryId(String primaryId) {
        this.primaryIdValue = primaryId;
    }

    public void setPlatformId(String platformId) {
        this.platformIdValue = platformId;
    }

    @Override
    public String primaryId() { return primaryIdValue; }

    @Override
    public String version() {
        return DeviceInfo.getAppVersion();
    }

    @Override
    public Context getContext() {
        return ContextHolder.getAppContext();
    }

    @Override
    public String androidId() {
        return DeviceInfo.getSerialNumber();
    }

    /**
     * Follows huMirror, so overriding huMirror changes both; the default for each is "-1".
     */
    @Override
    public String huValue() {
        return huMirror();
    }

    @Override
    public String deviceId() {
        return DeviceInfo.getStringId();
    }

    @Override
    public String platformId() {
        return platformIdValue;
    }

    @Override
    public String macAddress() {
        return DeviceInfo.getWifiMac();
    }

    @Override
    public String imei() {
        return DeviceInfo.getImei();
    }

    @Override
    public String huMirror() {
        return "-1";
    }

    @Override
    public String gpsLocation() {
        return "";
    }

    @Override
    public String lang() {
        return "";
    }
}
