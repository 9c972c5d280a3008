package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's storage volumes: its internal files volume and each external volume it has a
 * directory on. The lists are filled the first time a storage directory is asked for.
 */
public class StorageManager {

    public static final List<StorageDevice> storages = new CopyOnWriteArrayList<>();
    public static final List<StorageItem> storageItems = new CopyOnWriteArrayList<>();

    /**
     * The app's directory of the given type on external storage (created by the system), or null
     * when no external storage is mounted.
     */
    public static File getStorageDir(Context context, String type) {
        scanStorages(context);
        return context.getExternalFilesDir(type);
    }

    private static synchronized void scanStorages(Context context) {
        if (!storages.isEmpty()) {
            return;
        }
        addStorage(context.getFilesDir());
        File[] externalDirs = context.getExternalFilesDirs(null);
        if (externalDirs != null) {
            for (File dir : externalDirs) {
                addStorage(dir);
            }
        }
    }

    private static void addStorage(File dir) {
        if (dir != null) {
            StorageDevice device = new StorageDevice(dir.getAbsolutePath());
            storages.add(device);
            storageItems.add(device);
        }
    }
}
