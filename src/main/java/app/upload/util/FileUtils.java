package app.upload.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The local file facts an upload needs: whether it exists, its size, its MD5.
 */
public class FileUtils {

    public static boolean exists(Context context, String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The size in bytes, 0 when there is no such file. */
    public static long getFileSize(Context context, String path) {
        return exists(context, path) ? new File(path).length() : 0L;
    }

    /** The file's MD5 as lower-case hex, "" when it can't be read. */
    public static String getMd5(Context context, String path) {
        if (!exists(context, path)) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The MD5 of a piece as lower-case hex. */
    public static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
