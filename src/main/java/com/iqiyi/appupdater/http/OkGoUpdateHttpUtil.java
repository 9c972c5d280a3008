/*
 * Carries the updater's HTTP calls over one shared OkHttp client: a GET with its parameters added
 * to the query, a POST sent as a form, and a streamed file download. Every URL first passes
 * through rewrite. GET and POST answer on OkHttp's worker thread. The download wraps its callback
 * so that progress, result and error are posted to the main thread.
 */
package com.iqiyi.appupdater.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The updater's HTTP client (OkHttp). The app's base-URL setting "api.base.url" (a system property)
 * points the update server at another server, e.g. the stand-in; unset, each URL keeps its host.
 * A download answers on the main thread, where its callers show its progress and errors.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    /**
     * Created on first use under the class lock, then shared by every call, so all requests use
     * one dispatcher and connection pool.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** The URL with its scheme and host replaced by the setting's; unchanged when it is unset. */
    static String rewrite(String url) {
        String base = System.getProperty("api.base.url");
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            // One trailing slash is cut from the base so the path's leading slash isn't doubled; a
            // base path such as "/api" stays in front of the path.
            return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
        } catch (IllegalArgumentException e) {
            // A string that URI can't parse passes through unchanged, and OkHttp then rejects it.
            return url;
        }
    }

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        HttpUrl httpUrl = HttpUrl.parse(rewrite(url));
        // HttpUrl.parse returns null for a string it can't read, so the error goes to the callback
        // instead of being thrown.
        if (httpUrl == null) {
            callback.onError("bad url " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // OkHttp encodes each name and value and appends them after any query the URL already
            // has.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException on a malformed URL; the catch
            // turns that into the callback's error.
            request = new Request.Builder().url(rewrite(url)).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }
        enqueue(request, callback);
    }

    private void enqueue(Request request, final Callback callback) {
        // These callbacks run on OkHttp's dispatcher thread, not the main thread, so callers of
        // the GET and POST must switch threads before they touch the UI.
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body in every branch releases the connection. A non-2xx status or a
                // missing body becomes the error "HTTP <code>".
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        callback.onResponse(body.string());
                    } else {
                        callback.onError("HTTP " + response.code());
                    }
                }
            }
        });
    }

    @Override
    public void download(@NonNull String url, @NonNull final String path, @NonNull final String fileName, @NonNull final FileCallback answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        final FileCallback callback = new FileCallback() {
            @Override
            public void onProgress(float progress, long total) {
                main.post(() -> answer.onProgress(progress, total));
            }

            @Override
            public void onBefore() {
                // Not posted: onBefore runs at once on the thread that called download.
                answer.onBefore();
            }

            @Override
            public void onResponse(File file) {
                main.post(() -> answer.onResponse(file));
            }

            @Override
            public void onError(String error) {
                main.post(() -> answer.onError(error));
            }
        };
        callback.onBefore();
        Request request;
        try {
            request = new Request.Builder().url(rewrite(url)).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(path);
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onError("HTTP " + response.code());
                        return;
                    }
                    // The target directory is created only after a successful status, just before
                    // the file is opened.
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Fraction done; for example, 250 of 1000 bytes gives 0.25.
                                callback.onProgress(done / (float) total, total);
                            }
                        }
                    }
                    // Reported after the inner try has closed the output stream, so all bytes read
                    // have been written to the file.
                    callback.onResponse(file);
                } catch (IOException e) {
                    callback.onError(e.toString());
                }
            }
        });
    }
}
