package org.velreren.basecore.storage;

import android.os.StatFs;

/**
 * One storage volume the app can write to, by its root path. The available size is read when
 * the volume is listed and again on each realtime query.
 */
public class StorageItem {

    public final String path;
    private long availableSize;

    public StorageItem(String path) {
        this.path = path;
        this.availableSize = getRealtimeAvailableSize();
    }

    /** Free bytes as last read. */
    public long getAvailableSize() {
        return availableSize;
    }

    /** Free bytes read now; 0 when the volume cannot be read. */
    public long getRealtimeAvailableSize() {
        try {
            availableSize = new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            availableSize = 0;
        }
        return availableSize;
    }

    @Override
    public String toString() {
        return "StorageItem{path=" + path + ", availableSize=" + availableSize + "}";
    }
}
