package fingerprint.sdk.core.internal.wrapper.schedule;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): holder of the configured background runner.
 */
public class AsyncPostHolder {
    public static com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost asyncPost;
}
