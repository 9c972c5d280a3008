/*
 * Downloads a picture from an http or https URL on a shared worker pool, decodes it with
 * BitmapFactory and posts the outcome to the main looper, so a fetched result reaches the callback
 * on the main thread. A URL that is rejected up front is reported at once, on the calling thread.
 * The ImageView overload reads the URL from the view's tag and sets the bitmap only if the tag
 * still holds that URL when the result arrives.
 */
package com.iqiyi.basepay.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.iqiyi.basepay.log.LogUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the cashier's pictures over HTTP on a worker thread and hands them over on the main
 * thread. An ImageView shows the picture whose URL is its tag.
 */
public class ImageLoader {

    /**
     * The only error type handed to onError, used alike for a rejected URL, a failed connection
     * and data that does not decode.
     */
    public static final int ERROR_LOAD = 1;

    /**
     * Two threads shared by every load in the process: at most two downloads run at once and the
     * rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(final ImageView imageView) {
        // A view with no tag or a tag that is not a String is left as it is, and no callback runs.
        if (imageView == null || !(imageView.getTag() instanceof String)) {
            return;
        }
        final String url = (String) imageView.getTag();
        load(imageView.getContext(), url, false, new AbstractImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String loadedUrl) {
                // The view may have been given another URL meanwhile.
                if (bitmap != null && loadedUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(int errorType) {
            }
        });
    }

    /**
     * noCache loads the picture afresh, which the QR codes need; nothing is cached either way.
     */
    public static void load(Context context, final String url, boolean noCache, final AbstractImageLoader.ImageLoadCallback callback) {
        // Null, or a scheme other than http and https such as a file path, fails synchronously
        // before any thread is used; callback must not be null, since it is called here.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            callback.onError(ERROR_LOAD);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for reading, so a stalled server frees
                    // the worker; a timeout lands in the catch and ends as ERROR_LOAD.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream gives null for data that is not an image, which is then
                        // reported as an error rather than as a success.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogUtils2.logException("ImageLoader", e);
                }
                // A final copy, so the main-thread Runnable can capture the result.
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result, url);
                        } else {
                            callback.onError(ERROR_LOAD);
                        }
                    }
                });
            }
        });
    }
}
