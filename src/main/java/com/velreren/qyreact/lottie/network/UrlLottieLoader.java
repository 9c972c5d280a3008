/*
 * Loads a Lottie animation bundle for one URL, trying a file cache first and the network second.
 * fromUrl builds a loader and wraps fetch in a LottieTask whose callable runs it. fetch asks
 * loadFromCache, which parses the cached stream as zip or JSON according to the stored extension.
 * If that yields no bundle, fetchSafely calls fetchRemote and turns an IOException into a failed
 * result. fetchRemote writes the response body to a temp file through the cache, parses that file,
 * and calls clearCache only when parsing produced a value.
 */
package com.velreren.qyreact.lottie.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/**
 * 通过url加载资源文件，采用缓存机制
 */
public class UrlLottieLoader {

    private final Context appContext;

    private final String url;

    private final LottieFileCache fileCache;

    private UrlLottieLoader(@NonNull Context context, @NonNull String url) {
        // Keeps the application context rather than the caller's context, and hands that same
        // application context to the file cache.
        this.appContext = context.getApplicationContext();
        this.url = url;
        fileCache = new LottieFileCache(this.appContext, url);
    }

    /**
     * 创建一个网络解析任务
     */
    @WorkerThread
    public static LottieTask<LottieAnimationBundle> fromUrl(@NonNull Context context, @NonNull String url) {
        return new UrlLottieLoader(context, url).createTask();
    }

    private LottieTask<LottieAnimationBundle> createTask() {
        // The callable only runs fetch, which does blocking disk and network I/O, so it must not
        // run on the main thread.
        return new LottieTask<>(new Callable<LottieResult<LottieAnimationBundle>>() {
            @Override
            public LottieResult<LottieAnimationBundle> call() throws Exception {
                return fetch();
            }
        });
    }

    @WorkerThread
    private LottieAnimationBundle loadFromCache() {
        Pair<FileExtension, InputStream> cacheResult = fileCache.get();
        // A null pair makes loadFromCache return null, and fetch then goes to the network.
        if (cacheResult == null) {
            return null;
        }

        FileExtension extension = cacheResult.first;
        InputStream inputStream = cacheResult.second;

        LottieResult<LottieAnimationBundle> result;

        // Only the Zip extension selects the zip parser; any other extension is read as JSON.
        if (extension == FileExtension.Zip) {

            result = LottieCompositionFactory.fromZipStream(new ZipInputStream(inputStream), url, appContext);

        } else {

            result = LottieCompositionFactory.fromJsonInputStream(inputStream, url, appContext);

        }
        // A failed parse of cached data returns null rather than the error, so fetch tries the
        // network instead of reporting the cache failure.
        if (result.getValue() != null) {
            return result.getValue();
        }
        return null;
    }

    private LottieResult<LottieAnimationBundle> fetchSafely() {
        try {
            return fetchRemote();
        } catch (IOException e) {

            return new LottieResult<>(e);

        }
    }

    @WorkerThread
    private LottieResult fetchRemote() throws IOException {

        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();

        connection.setRequestMethod("GET");
        connection.connect();

        // A request counts as failed when the server supplied an error stream or the status is
        // anything but 200; the error body, if any, is read line by line into the message, and the
        // finally block disconnects the connection on this path.
        if (connection.getErrorStream() != null ||
                connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    BufferedReader error = new BufferedReader(
                            new InputStreamReader(errorStream));
                    try {
                        String line;
                        while ((line = error.readLine()) != null) {
                            stringBuilder.append(line);
                            stringBuilder.append('\n');
                        }
                    } finally {
                        error.close();
                    }
                }
                // The failure is returned as a result holding an IllegalArgumentException, not
                // thrown, so fetchSafely passes it on unchanged.
                return new LottieResult<>(new IllegalArgumentException("Unable to fetch " + url + ". Failed with " + connection.getResponseCode() + "\n" + stringBuilder));
            } finally {
                connection.disconnect();
            }
        }

        String contentType = connection.getContentType();

        FileExtension extension;
        LottieResult<LottieAnimationBundle> result;

        // A null content type becomes an empty string so the switch does not throw; only the exact
        // value "application/zip" picks the zip path, and every other value is parsed as JSON.
        switch (contentType == null ? "" : contentType) {
            case "application/zip": {
                extension = FileExtension.Zip;
                // The body is written to a temp file first, and the parser then reads from that
                // file rather than from the connection.
                File file = fileCache.writeTempFile(connection.getInputStream(), extension);
                result = LottieCompositionFactory.fromZipStream(new ZipInputStream(new FileInputStream(file)), this.url, appContext);
                break;
            }
            case "application/json":
            default: {
                extension = FileExtension.Json;
                File file = fileCache.writeTempFile(connection.getInputStream(), extension);
                result = LottieCompositionFactory.fromJsonInputStream(new FileInputStream(new File(file.getAbsolutePath())), this.url, appContext);
                break;
            }
        }

        // clearCache is called with the extension only when parsing produced a value; a failed
        // parse skips it, and the result is returned either way.
        if (result.getValue() != null) {
            fileCache.clearCache(extension);
        }

        return result;
    }

    @WorkerThread
    public LottieResult<LottieAnimationBundle> fetch() {
        LottieAnimationBundle loadBundle = loadFromCache();
        if (loadBundle != null) {
            return new LottieResult<>(loadBundle);
        }
        return fetchSafely();
    }

}
