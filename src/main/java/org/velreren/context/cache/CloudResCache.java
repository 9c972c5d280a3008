/*
 * Resolves file names to absolute paths inside a "cloud_res" storage directory through one lazily
 * built shared instance. getPath remembers each name it finds on disk so later calls skip the file
 * check, and returns an empty string for empty or absent names.
 */
package org.velreren.context.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.context.QyContext;

public class CloudResCache {
    private static volatile CloudResCache instance = null;
    private String cacheDir = "";
    /**
     * Names confirmed on disk map to themselves; nothing removes them, so a name still resolves
     * after its file is deleted.
     */
    private Map<String, String> pathMap = new ConcurrentHashMap<String, String>();
    public static final String TAG = "a";

    private CloudResCache() {

        cacheDir = getCloudResDir(QyContext.getAppContext());
    }

    public static CloudResCache getInstance() {

        if (instance == null) {
            synchronized (CloudResCache.class) {
                if (instance == null) {
                    DebugLog.log(TAG, "mInstance = null");
                    instance = new CloudResCache();
                }
            }
        }
        return instance;
    }

    public String getPath(String fn) {
        DebugLog.log(TAG, (Object) ("MAP SIZE:" + pathMap.size()));
        if (TextUtils.isEmpty(fn)) {
            return "";
        }
        String path = "";
        // A miss rechecks the disk on each call; e.g. an existing "x.png" yields cacheDir +
        // "/x.png".
        if (!pathMap.containsKey(fn) && new File(cacheDir, fn).exists()) {
            pathMap.put(fn, fn);
        }
        if (pathMap.containsKey(fn)) {
            return cacheDir + File.separator + pathMap.get(fn);
        }
        return path;
    }

    private String getCloudResDir(Context context) {
        return StorageUtils.getDir(context, "cloud_res").getAbsolutePath();
    }
}
