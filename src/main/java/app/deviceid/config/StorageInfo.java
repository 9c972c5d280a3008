package app.deviceid.config;

/**
 * Where the device-id records may be kept besides the app's own files.
 */
public class StorageInfo {

    public boolean externalEnabled;
    public boolean settingsEnabled;

    public StorageInfo(boolean externalEnabled, boolean settingsEnabled) {
        this.externalEnabled = externalEnabled;
        this.settingsEnabled = settingsEnabled;
    }
}
