/*
 * Reads and writes small UTF-8 text files, names the current process, and reads the limit-tracking
 * flag file in the app's files directory. read and write report failure by null and false instead
 * of throwing, and readEnabledFlag builds on read, treating a missing or unreadable file as
 * enabled.
 */
package app.deviceid.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the device-id record files.
 */
public class FileIoUtil {

    /**
     * Stored directly under getFilesDir(), the app's private files directory.
     */
    private static final String LIMIT_TRACKING_FILE = "deviceid_limit_tracking";

    /** The file's text, or null if it can't be read. */
    public static String read(Context context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length when read starts.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // the stream ends; if the file shrank, only the off bytes read are decoded.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean write(Context context, File file, String text) {
        if (file == null || text == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first; if that fails nothing is opened and false
        // is returned.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Opening without append truncates any existing file, so the text replaces the old
        // content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The name of the process this runs in. */
    public static String getCurrentProcessName(Context context) {
        // Application.getProcessName exists only from Android P; before that the package name is
        // returned, which is the name of the app's default process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return context == null ? "" : context.getPackageName();
    }

    /** Whether the app's "limit tracking" flag file says "1" (caching allowed when absent). */
    public static boolean readEnabledFlag(Context context) {
        if (context == null) {
            return true;
        }
        String flag = read(context, new File(context.getFilesDir(), LIMIT_TRACKING_FILE));
        // Only content that trims to "0" turns caching off: " 0\n" gives false, while "1", "" or
        // any other text gives true.
        return flag == null || !"0".equals(flag.trim());
    }
}
