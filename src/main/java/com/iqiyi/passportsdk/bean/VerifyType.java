package com.iqiyi.passportsdk.bean;

/**
 * The kind of a verify-and-bind request of a device switch (DeviceBridge.requestDeviceAction):
 * turning the switch on (actions 18, 19) or off (20, 21).
 */
public final class VerifyType {
    public static final String TYPE_OPEN = "open";
    public static final String TYPE_CLOSE = "close";

    private VerifyType() {
    }
}
