/*
 * Pass-through that returns whatever File StorageHelper.getInternalFilesDir gives for a context
 * and a name.
 */
package com.iqiyi.psdk.base.job;

import android.content.Context;

import java.io.File;

import org.velreren.basecore.storage.StorageHelper;

public class StorageUtils {

    /**
     * @param name fileName
     * @return the file directory
     */
    public static File getStorageDir(Context context, String name) {
        return StorageHelper.getInternalFilesDir(context, name);
    }
}
