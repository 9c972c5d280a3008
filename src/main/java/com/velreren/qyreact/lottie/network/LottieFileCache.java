package com.velreren.qyreact.lottie.network;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The disk copy of one url's animation, in the app's cache directory under a name made from the
 * url. A download is written to a temp file first; it becomes the cached copy only once it parsed.
 */
public class LottieFileCache {

    private final Context appContext;
    private final String url;

    public LottieFileCache(Context appContext, String url) {
        this.appContext = appContext;
        this.url = url;
    }

    /** The cached copy with its form, or null when nothing is cached for the url. */
    @Nullable
    public Pair<FileExtension, InputStream> get() {
        for (FileExtension extension : FileExtension.values()) {
            File file = new File(cacheDir(), fileName(extension, false));
            if (file.exists()) {
                try {
                    return new Pair<FileExtension, InputStream>(extension, new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Writes the stream to the temp file of the given form and returns that file. */
    public File writeTempFile(InputStream stream, FileExtension extension) throws IOException {
        File file = new File(cacheDir(), fileName(extension, true));
        try (OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            stream.close();
        }
        return file;
    }

    /** Makes the temp file of the given form the cached copy, clearing the temp file. */
    public void clearCache(FileExtension extension) {
        File temp = new File(cacheDir(), fileName(extension, true));
        File cached = new File(cacheDir(), fileName(extension, false));
        if (temp.exists() && !temp.renameTo(cached)) {
            temp.delete();
        }
    }

    private File cacheDir() {
        File dir = new File(appContext.getCacheDir(), "lottie_network_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private String fileName(FileExtension extension, boolean temp) {
        String key = url.replaceAll("\\W+", "");
        return "lottie_cache_" + key + (temp ? extension.tempExtension() : extension.extension);
    }
}
