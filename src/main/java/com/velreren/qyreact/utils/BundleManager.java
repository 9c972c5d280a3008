/*
 * Keeps the on-disk layout of downloaded React bundles, one directory per business id under a
 * shared bundle root, and returns paths into it. On the first getInstance call the singleton
 * compares the installed app version with the one saved in SharedPrefs. If the version changed,
 * old bundle directories are moved or cleaned. If it is the same, pending ".temp" bundle and
 * headinfo files are moved over the live ones. Path lookups such as getIndexPath, getBizDir and
 * getBizFilePath all build on the lazily resolved bundle root, and getIndexPath also caches its
 * results per business id.
 */
package com.velreren.qyreact.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.utils.app.AppUtils;
import com.velreren.qyreact.bridge.facade.BridgeEventFacade;
import com.velreren.qyreact.core.BizNames;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;

public class BundleManager {
    /**
     * Created and checked only inside the synchronized getInstance, so the version check runs once
     * per process.
     */
    private static BundleManager sInstance;

    private String tempDir;

    private String bundleDir;

    /**
     * Cache of index.android.js paths keyed by business id, filled lazily by getIndexPath.
     */
    private HashMap<String, String> bundlePaths = new HashMap<>();
    /**
     * Sizes keyed by business id; getBundleSize reads 0 for absent keys and removeBundleSize drops
     * entries.
     */
    private HashMap<String, Long> bundleSizes = new HashMap<>();

    private HashMap<String, String> bizLimits = new HashMap<>();

    private BundleManager() {
        bizLimits.put("", "10");
        bizLimits.put("", "5");
    }

    /**
     * Runs after an app version change. If both the temp root and the bundle root are directories,
     * it empties the temp root and then moves every bundle entry except the base business id into
     * it. Otherwise it falls back to cleanStaleBundles.
     */
    private void migrateBundles(Context context) {
        File bundle = new File(getBundleDir(context));
        File temp = new File(getTempDir(context));
        if (temp.isDirectory() && bundle.isDirectory()) {
            File[] files = temp.listFiles();
            for (File file : files) {
                FileUtils2.deleteRecursively(file);
            }

            files = bundle.listFiles();
            for (File file : files) {
                // The base business id stays in place so the shared base bundle survives the
                // upgrade.
                if (!file.getName().equals(BizNames.baseBizId)) {
                    FileUtils2.moveFileByPath(file.getAbsolutePath(), tempDir + file.getName(), true);
                }
            }
        } else {
            cleanStaleBundles(context);
        }
    }

    /**
     * Deletes the bundle root when it is empty. Otherwise it recursively deletes every child whose
     * absolute path lacks "rnbase", which leaves the base bundle untouched.
     */
    private void cleanStaleBundles(Context context) {
        File root = new File(getBundleDir(context));
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files == null || files.length == 0) {
                root.delete();
            } else {
                for (File f : files) {
                    if (!f.getAbsolutePath().contains("rnbase")) {
                        deleteRecursively(f);
                    }
                }
            }
        }
    }

    /**
     * Reads a JSON array of business ids saved under "rn_temp_bizids". For each id, it deletes the
     * live index.android.js and index.android.headinfo and renames their ".temp" copies into
     * place, but only where a ".temp" copy exists.
     */
    private void applyTempBundles(Context context) {
        String bizIdJsonArrayStr = SharedPrefs.getString(context, "rn_temp_bizids", "");
        if (!TextUtils.isEmpty(bizIdJsonArrayStr)) {
            try {
                JSONArray array = new JSONArray(bizIdJsonArrayStr);
                for (int i = 0; i < array.length(); i++) {
                    // getInstance is safe to call here even during construction, because sInstance
                    // is assigned before checkAppVersion runs and the lock is reentrant.
                    String bizDir = BundleManager.getInstance(context).getBizDir(context, array.getString(i));
                    String bundlePathDefault = bizDir + "/" + "index.android.js";
                    String bundlePathTemp = bizDir + "/" + "index.android.js" + ".temp";
                    File tempFile = new File(bundlePathTemp);
                    if (tempFile.exists()) {
                        FileUtils2.deleteFile(new File(bundlePathDefault));
                        FileUtils2.moveFile(tempFile, new File(bundlePathDefault), true);
                        RnLogger.info("Rename temp file");
                    }

                    String headInfoPath = bizDir + "/" + "index.android.headinfo";
                    String headInfoPathTemp = bizDir + "/" + "index.android.headinfo.temp";
                    tempFile = new File(headInfoPathTemp);
                    if (tempFile.exists()) {
                        FileUtils2.deleteFile(new File(headInfoPath));
                        FileUtils2.moveFile(tempFile, new File(headInfoPath), true);
                    }
                }

                // The pending list is cleared only after every id is processed. A JSONException
                // skips this line, so the same list is read again on the next start.
                SharedPrefs.putString(context, "rn_temp_bizids", "");
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Lazily creates the singleton and, on creation only, runs checkAppVersion so that migration
     * or temp promotion happens before any path is handed out.
     */
    public static synchronized BundleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BundleManager();
            sInstance.checkAppVersion(context);
        }

        return sInstance;
    }

    /**
     * Resolves the directory once through StorageUtils and caches it in the field, so later calls
     * ignore the context.
     */
    private String getTempDir(Context context) {
        if (TextUtils.isEmpty(tempDir)) {
            BridgeEventFacade.wrapContext(context);
            tempDir = StorageUtils.getFilesDir(context, "")
                    .getAbsolutePath();
        }

        return tempDir;
    }

    /**
     * Resolves the bundle root once and caches it, so every derived path (getBizDir, getTempPath,
     * getIndexPath) shares one root.
     */
    private String getBundleDir(Context context) {
        if (TextUtils.isEmpty(bundleDir)) {
            BridgeEventFacade.wrapContext(context);
            bundleDir = StorageUtils.getFilesDir(context, "")
                    .getAbsolutePath();
        }

        return bundleDir;
    }

    /**
     * The stored version defaults to "0" when no version is saved, so a fresh install takes the
     * migration branch and records the current version.
     */
    private void checkAppVersion(Context context) {
        String appVersion = AppUtils.getVersionName(context);
        String cachedVersion = SharedPrefs.getString(context, "rn_app_version", "0");

        if (!TextUtils.equals(appVersion, cachedVersion)) {
            migrateBundles(context);
            SharedPrefs.putString2(context, "rn_app_version", appVersion, true);
        } else {
            applyTempBundles(context);
        }
    }

    public void removeBundleSize(String bizId) {
        bundleSizes.remove(bizId);
    }

    /**
     * Creates "<bundle root>/temp/" if needed and returns that directory plus fileName, e.g.
     * "pkg.zip" gives "<bundle root>/temp/pkg.zip".
     */
    public String getTempPath(Context context, String fileName) {
        String path = getBundleDir(context) + "" + "/temp/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path + fileName;
    }

    public long getBundleSize(String bizId) {
        Long size = bundleSizes.get(bizId);
        if (size != null) {
            return size;
        } else {
            return 0;
        }
    }

    /**
     * Returns the cached path when one exists. Otherwise it builds "<biz dir>/index.android.js"
     * and stores it, so the first context passed in fixes the path for that id.
     */
    public String getIndexPath(String bizId, Context context) {
        String returnValue;

        if (bundlePaths != null && bundlePaths.containsKey(bizId)) {
            returnValue = bundlePaths.get(bizId);
        } else {
            returnValue = getBizDir(context, bizId) + "/index.android.js";
            bundlePaths.put(bizId, returnValue);
        }

        return returnValue;
    }

    /**
     * Depth-first: it deletes a directory's children before the directory itself, because
     * File.delete only removes empty directories.
     */
    public static void deleteRecursively(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
            } else {
                for (File file : files) {
                    deleteRecursively(file);
                }
                f.delete();
            }
        }
    }

    /**
     * Plain concatenation, e.g. bizId "home" gives "<bundle root>/home".
     */
    public String getBizDir(Context context, String bizId) {
        return getBundleDir(context) + "/" + bizId;
    }

    /**
     * The file name is prefixed with the id, e.g. bizId "home" and fileName "cfg" give "<bundle
     * root>/home/home.cfg".
     */
    public String getBizFilePath(Context context, String bizId, String fileName) {
        return getBizDir(context, bizId)
                + "/"
                + bizId + "." + fileName;
    }

}
