/*
 * Gives named internal-storage directories through StorageUtils, which creates them when they are
 * missing.
 */
package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;

/**
 * Internal storage paths by name.
 */
public class StorageHelper {

    public static File getInternalFilesDir(Context context, String name) {
        return StorageUtils.getFilesDir(context, name);
    }
}
