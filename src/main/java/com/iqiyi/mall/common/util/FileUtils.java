/*
 * Static file helpers that take string paths and never throw for an empty path. The checks return
 * false for it, deletion counts it as done, and the size and extension helpers return 0 and "".
 * deleteFile and deleteAllInFolder call each other to delete a folder tree depth first. copyFile
 * streams one file onto another and reports failure as false.
 */
package com.iqiyi.mall.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's pictures, crops and uploads.
 */
public class FileUtils {

    public static boolean isFolderExist(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // A path that exists but is a file gives false here, and isFileExist rejects a folder in
        // the same way.
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean makeDirs(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // True if the folder is already there. mkdirs also creates missing parents, and it gives
        // false if a file already holds the path.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path or a missing file counts as already deleted.
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        // File.delete cannot remove a non-empty folder, so the contents go first, each through
        // deleteFile.
        if (file.isDirectory()) {
            deleteAllInFolder(path);
        }
        return file.delete();
    }

    /** Empties a folder and keeps it. */
    public static void deleteAllInFolder(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, and then nothing
        // is done.
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteFile(f.getAbsolutePath());
        }
    }

    /** Size in bytes, 0 when there is no such file. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /** The extension after the last dot of the file name, "" when it has none. */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only the last name is searched, so a dot in a folder name is ignored. "a.tar.gz" gives
        // "gz", and ".bashrc" gives "bashrc".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean copyFile(String sourcePath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // The destination is created or overwritten, and a missing source fails with false.
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop. The buffer moves 8 KB at a
            // time.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
