/* Stand-in for the player's ad engine start parameters (com.norvabex Cupid SDK, served by no registry). */
package com.norvabex.cupid.model;

public class CupidInitParam {
    public final int platform, deviceType;
    public final String cupidUserId, uaaUserId, mobileKey, appVersion;
    public final int screenWidth, screenHeight, screenDpi;
    public final String osVersion, keyName, model, extra1, extra2;

    public CupidInitParam(int platform, int deviceType, String cupidUserId, String uaaUserId, String mobileKey,
                          String appVersion, int screenWidth, int screenHeight, int screenDpi, String osVersion,
                          String keyName, String model, String extra1, String extra2) {
        this.platform = platform;
        this.deviceType = deviceType;
        this.cupidUserId = cupidUserId;
        this.uaaUserId = uaaUserId;
        this.mobileKey = mobileKey;
        this.appVersion = appVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDpi = screenDpi;
        this.osVersion = osVersion;
        this.keyName = keyName;
        this.model = model;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
}
