package app.deviceid.config.storage;

import app.deviceid.config.StorageInfo;

/**
 * Holds where the id records may be written.
 */
public class IdStoreWriter {

    private static volatile StorageInfo sStorageInfo;

    public static void setStorageInfo(StorageInfo storageInfo) {
        sStorageInfo = storageInfo;
    }

    public static StorageInfo getStorageInfo() {
        return sStorageInfo;
    }
}
