/*
 * Reads and writes small text files for pingbacks: asset text, plain or gzip-compressed, files on
 * disk, and the pingback directory under the app's files dir. readGzipAsset decompresses through
 * unzipStream, while readAssetText and readFileText share readStream, and each copies characters
 * through a 4096-char buffer into a string. Streams are closed with IoUtils.close in finally
 * blocks. I/O errors are logged and turned into a null, empty or false result rather than thrown.
 */
package org.velreren.android.pingback.util;

import android.content.Context;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.GZIPInputStream;

public class FileUtils2 {
    private static final String TAG = "FileUtils";

    /**
     * Only builds the File path; the directory is not created here, and a null context yields
     * null.
     */
    public static File getPingbackDir(Context context) {
        if (context == null) {
            return null;
        }
        File files = context.getFilesDir();
        return new File(files, "pingback");
    }

    public static String readGzipAsset(Context context, String assetFilename) {
        // context must be non-null, because only I/O exceptions are caught and a null one throws
        // NullPointerException. A missing asset returns null without logging, and other I/O errors
        // are logged and also return null.
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFilename);
            return unzipStream(in);
        } catch (FileNotFoundException e) {
            // missing asset: return null without logging
        } catch (IOException e) {
            PingbackLogger.warn(TAG, e);
        } finally {
            IoUtils.close(in);
        }
        return null;
    }

    private static String unzipStream(InputStream in) {
        StringWriter writer = null;
        Reader reader = null;
        // Time is measured only when logging is on; otherwise startTimeNs stays 0 and is never
        // read.
        final long startTimeNs = PingbackLogger.isEnabled() ? System.nanoTime() : 0L;

        GZIPInputStream gzipin = null;
        String result = null;
        try {
            gzipin = new GZIPInputStream(in);
            // Characters are decoded with the platform default charset, not a fixed one.
            reader = new InputStreamReader(gzipin);
            writer = new StringWriter();

            char[] buffer = new char[4096];
            int n = 0;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
            // On any I/O error result stays null, so a corrupt or truncated gzip stream gives null
            // rather than partial text.
            result = writer.toString();
            if (PingbackLogger.isEnabled()) {
                final long durationNs = System.nanoTime() - startTimeNs;
                PingbackLogger.verbose(TAG, "Unzip from assets costs  :", durationNs);
            }
        } catch (IOException e) {
            PingbackLogger.warn(TAG, e);
        } finally {
            IoUtils.close(gzipin);
            IoUtils.close(reader);
            IoUtils.close(writer);
        }
        return result;
    }

    public static String readAssetText(Context context, String assetFilename) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFilename);
            // Same null rules as readGzipAsset, but the asset is read as plain text.
            return readStream(in);
        } catch (FileNotFoundException e) {
            // missing asset: return null without logging
        } catch (IOException e) {
            PingbackLogger.warn(TAG, e);
        } finally {
            IoUtils.close(in);
        }
        return null;
    }

    public static boolean writeTextToFile(String text, File file) {
        Reader reader = null;
        Writer writer = null;
        FileWriter fileWriter = null;
        try {
            // Null text or a null file returns false without touching the disk.
            if (text != null && file != null) {
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    // The results of mkdirs and createNewFile are ignored; if they fail, opening
                    // the FileWriter throws and the method returns false.
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter without append truncates the file, so existing content is replaced.
                fileWriter = new FileWriter(file);
                reader = new BufferedReader(new StringReader(text));
                writer = new BufferedWriter(fileWriter);

                char[] buffer = new char[4096];// 文件读写缓冲区大小
                int n = 0;
                while (-1 != (n = reader.read(buffer))) {
                    writer.write(buffer, 0, n);
                }
                writer.flush();
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Catching Throwable means even errors such as OutOfMemoryError come back as false
            // after logging.
            PingbackLogger.warn(TAG, e);
            return false;
        } finally {
            // Closing the BufferedWriter also closes fileWriter; closing fileWriter separately
            // covers the case where it was opened but writer was never set.
            IoUtils.close(reader);
            IoUtils.close(writer);
            IoUtils.close(fileWriter);
        }
    }

    public static String readFileText(File file) {
        // Returns an empty string when the file is null or missing or cannot be opened, but null
        // when readStream hits a read error.
        if (file != null && file.exists()) {
            String ret = null;
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ret = readStream(in);
                return ret;
            } catch (IOException e) {
                PingbackLogger.warn(TAG, e);
            } finally {
                IoUtils.close(in);
            }
        }
        return "";
    }

    private static String readStream(InputStream in) {
        // ret stays null on an I/O error, and each caller passes that null on.
        String ret = null;
        Reader reader = null;
        StringWriter writer = null;

        try {
            writer = new StringWriter();
            reader = new InputStreamReader(in);
            char[] buffer = new char[4096];// 文件读写缓冲区大小
            int n = 0;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
            ret = writer.toString();
        } catch (IOException e) {
            PingbackLogger.warn(TAG, e);
        } finally {
            IoUtils.close(reader);
            IoUtils.close(writer);
        }
        return ret;
    }
}
