package fingerprint.sdk.core.internal.wrapper.info;

import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): holder of the configured device info.
 */
public class FingerPrintInfoHolder {
    public static boolean initialized;
    public static IFingerPrintInfo info;
}
