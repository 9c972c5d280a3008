package fingerprint.sdk.core.internal.server;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): holder of the configured server choice.
 */
public class ServerUrlHolder {
    public static com.velreren.security.fingerprint.constants.DfpServerUrlEnum serverUrl;
}
