package fingerprint.sdk.core.internal.wrapper.sp;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): holder of the configured key-value store.
 */
public class SpHolder {
    public static com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp sp;
}
