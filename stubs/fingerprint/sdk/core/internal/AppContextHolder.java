package fingerprint.sdk.core.internal;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): holder of the configured application context.
 */
public class AppContextHolder {
    public static android.content.Context context;
}
