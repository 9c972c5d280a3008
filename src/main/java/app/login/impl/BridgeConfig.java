package app.login.impl;

/**
 * The app's implementation of the primary-device and device functions of the account pages.
 */
public class BridgeConfig {
    public static DeviceCallback deviceBridge;
}
