package app.deviceid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the root of the shared external storage.
 */
public class StorageUtil {

    public static class StorageRoot {
        public final String path;

        public StorageRoot(String path) {
            this.path = path;
        }
    }

    /** The mounted external storage root, or null. */
    public static StorageRoot getExternalStorageRoot(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        return root == null ? null : new StorageRoot(root.getAbsolutePath());
    }
}
