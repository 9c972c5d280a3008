package com.norvabex.cupid.model;

/**
 * Stand-in for the ad SDK's start parameters (native ad SDK, served by no registry).
 */
public class CupidInitParam {
    public final int platform;
    public final int playerId;
    public final String userId;
    public final String uaaUserId;
    public final String extra;
    public final String appVersion;
    public final int screenWidth;
    public final int screenHeight;
    public final int screenDpi;
    public final String osVersion;
    public final String mobileKey;
    public final String model;
    public final String channel;
    public final String extendInfo;

    public CupidInitParam(int platform, int playerId, String userId, String uaaUserId, String extra,
                          String appVersion, int screenWidth, int screenHeight, int screenDpi,
                          String osVersion, String mobileKey, String model, String channel, String extendInfo) {
        this.platform = platform;
        this.playerId = playerId;
        this.userId = userId;
        this.uaaUserId = uaaUserId;
        this.extra = extra;
        this.appVersion = appVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDpi = screenDpi;
        this.osVersion = osVersion;
        this.mobileKey = mobileKey;
        this.model = model;
        this.channel = channel;
        this.extendInfo = extendInfo;
    }
}
