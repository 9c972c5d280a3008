/*
 * Holds the app's identity for the push server in fields fixed at construction, with no setters.
 * The short constructor sets only app id, platform, OS platform and app version, leaving channel,
 * OS version, region, UA and device identifier null. The long constructor calls the short one and
 * then fills those as well.
 */
package com.iqiyi.pushservice;

/**
 * The app's identity for the push server, handed to KPush.init.
 */
public class BasicPushParam {
    private int appId;
    private int platform;
    private String osPlatform;
    private String appVer;
    private String channel;
    private String osVersion;
    private String region;
    private String ua;
    private String deviceIdentifier;

    public BasicPushParam(int appId, int platform, String osPlatform, String appVer) {
        this.appId = appId;
        this.platform = platform;
        this.osPlatform = osPlatform;
        this.appVer = appVer;
    }

    public BasicPushParam(int appId, int platform, String osPlatform, String appVer, String channel,
                          String osVersion, String region, String ua, String deviceIdentifier) {
        // Delegating keeps the assignment of the first four fields in one place.
        this(appId, platform, osPlatform, appVer);
        this.channel = channel;
        this.osVersion = osVersion;
        this.region = region;
        this.ua = ua;
        this.deviceIdentifier = deviceIdentifier;
    }

    public int getAppId() {
        return appId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getChannel() {
        return channel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRegion() {
        return region;
    }

    public String getUa() {
        return ua;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    /**
     * Builds text for logging that leaves out ua and deviceIdentifier. Fields that were never set
     * appear as null.
     */
    public String logString() {
        return "BasicPushParam{appId=" + appId + ", platform=" + platform + ", osPlatform=" + osPlatform
                + ", appVer=" + appVer + ", channel=" + channel + ", osVersion=" + osVersion
                + ", region=" + region + "}";
    }
}
