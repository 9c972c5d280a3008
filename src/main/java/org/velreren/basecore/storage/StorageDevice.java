package org.velreren.basecore.storage;

/**
 * A storage volume as the downloader sees it (see StorageItem).
 */
public class StorageDevice extends StorageItem {

    public StorageDevice(String path) {
        super(path);
    }
}
