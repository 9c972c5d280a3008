package org.velreren.basecore.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's private storage directories. Each directory is created when it is missing.
 */
public class StorageUtils {

    /**
     * The app's internal files directory, or the sub-directory of it given by name ("" gives the
     * files directory itself).
     */
    public static File getFilesDir(Context context, String name) {
        File dir = context.getFilesDir();
        if (!TextUtils.isEmpty(name)) {
            dir = new File(dir, name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A private directory of the app's data directory, made by the system under the given name.
     */
    public static File getDir(Context context, String name) {
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    /**
     * True on Android Q and later unless the app still runs with legacy external storage.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
