package com.iqiyi.passportsdk.thirdparty.finger;

/**
 * Whether fingerprint login can be used on this device, and switching it on once the user has
 * registered a fingerprint for it.
 */
public class FingerprintSupport {

    private static volatile String enabledDeviceId;

    /** A fingerprint reader with an enrolled fingerprint was found (looked up again when unknown). */
    public static boolean isSupported() {
        if (!FingerprintHelper.isFingerReady()) {
            FingerprintHelper.prepareFinger();
        }
        return FingerprintHelper.isFingerLoginSupported();
    }

    /** Fingerprint login is switched on for this device (the id the registration was made for). */
    public static void enableFingerprint(String deviceId) {
        enabledDeviceId = deviceId;
        FingerprintHelper.setFingerprintEnabled(true);
    }

    /** The device id fingerprint login was last switched on for, or null. */
    public static String getEnabledDeviceId() {
        return enabledDeviceId;
    }
}
