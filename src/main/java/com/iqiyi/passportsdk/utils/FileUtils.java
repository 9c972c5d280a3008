/*
 * Resolves the SDK's storage paths once, when the class loads, and offers null-safe existence
 * checks and deletion for single files. The static fields read Passport.INSTANCE's app context
 * during class initialization, so that context must be set before any method here is first called.
 */
package com.iqiyi.passportsdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.passportsdk.api.Passport;

import java.io.File;

public class FileUtils {
    /** 用户信息存储在本地文件 */
    private static final String FILE_AUTH = "EncodedCookies";
    private static final String DIRECTORY_PASSPORT_DATA = getPassportDataDirectory();
    private static final String DIRECTORY_EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * @return 外部存储路径
     */
    public static String getExternalStoragePath() {
        return DIRECTORY_EXTERNAL_STORAGE;
    }

    /**
     * 获取Passport Data目录根路径，即应用的外部缓存目录
     *
     * @return 返回Passport Data 目录根路径
     */
    public static String getPassportDirectoryPath() {
        return DIRECTORY_PASSPORT_DATA;
    }

    private static String getPassportDataDirectory() {
        // getExternalCacheDir returns null when external storage is not available; the internal
        // cache directory is then used.
        File dir = Passport.INSTANCE.getAppContext().getExternalCacheDir();
        if (dir == null) {
            dir = Passport.INSTANCE.getAppContext().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * @return 以字符串的形式返回用户信息文件的绝对路径
     */
    public static String getAuthDirectory() {
        // For example, "<cache dir>/EncodedCookies".
        return getPassportDirectoryPath() + File.separator + FILE_AUTH;
    }

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File f = new File(filePath);
            // Directories and missing paths are ignored, and the result of delete is not checked.
            if (f.isFile() && f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasFile(String filepath) {
        if (TextUtils.isEmpty(filepath)){
            return false;
        }
        File file = new File(filepath);
        // Returns true only for an existing regular file; a directory gives false.
        if (!file.isFile()){
            return false;
        } else {
            return file.exists();
        }
    }
}
