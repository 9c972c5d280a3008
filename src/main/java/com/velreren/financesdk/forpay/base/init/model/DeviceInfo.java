package com.velreren.financesdk.forpay.base.init.model;

/**
 * The app and device values the finance SDK sends with its requests and pingbacks, handed in
 * through SdkParams.
 */
public class DeviceInfo {
    public String qiyiId = "";
    public String deviceId = "";
    public String dfp = "";
    public String ptid = "";
    public String agentType = "";
    public String clientCode = "";
    public String clientVersion = "";
    public String platform = "";
    /** 1 is the phone app. */
    public int platformType = 1;
    public String huId = "";
    public String mkey = "";
    public String model = "";
    public boolean debug;
    public boolean darkMode;
}
