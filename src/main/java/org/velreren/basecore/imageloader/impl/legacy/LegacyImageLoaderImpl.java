/*
 * Serves an image request from the shared queue's memory cache when it can; otherwise it downloads
 * the image on a queue worker, decodes it, caches it and hands the result to deliver. Every
 * result, cached or fetched, reaches the view and callback through mainHandler, so callbacks run
 * later on the main thread and never inside doLoad.
 */
package org.velreren.basecore.imageloader.impl.legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.BitmapUtils;
import org.velreren.basecore.imageloader.ImageLoaderLog;
import org.velreren.basecore.imageloader.ImageRequest2;

/**
 * The loader of its own: fetches the url with OkHttp on the queue's threads, decodes the bitmap,
 * keeps it in the queue's memory cache and delivers it on the main thread. Failures report 2 for an
 * HTTP error and 3 for an exception.
 */
public class LegacyImageLoaderImpl extends AbstractImageLoader {
    private static final String TAG = "LegacyImageLoaderImpl";
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LegacyImageLoaderImpl(LegacyImageLoader queue, OkHttpClient client) {
        super(queue);
        this.client = client;
    }

    @Override
    protected void loadRequest(ImageRequest2 request) {
        // Views that are not ImageViews still load and reach the callback, but nothing is set on
        // them.
        View view = request.getView();
        load(request.getContext(), view instanceof ImageView ? (ImageView) view : null, request.getUrl(),
                request.getCallback(), request.getCacheable());
    }

    @Override
    protected void doLoad(final Context context, final ImageView imageView, final String url,
                          final LoadCallback callback, boolean cacheEnabled) {
        Bitmap cached = requestQueue.get(url);
        // A recycled cached bitmap counts as a miss and is fetched again; the 0 failure code is
        // never read because the bitmap is non-null.
        if (cached != null && !cached.isRecycled()) {
            deliver(imageView, url, callback, cached, 0);
            return;
        }
        // Only network fetches are tracked; cache hits return before this.
        tracker.start(url, 512);
        requestQueue.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Starts at 3 so that both an exception and a successful response whose decode
                // yields null report 3; only a non-successful or bodyless response sets 2.
                int failure = 3;
                // try-with-resources closes the response once this block ends, so the stream has
                // to be fully decoded inside it.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream stream = response.body().byteStream();
                        bitmap = BitmapUtils.decodeStream(context, stream);
                    } else {
                        failure = 2;
                    }
                } catch (Exception e) {
                    ImageLoaderLog.error(TAG, "load failed, url=", url, e);
                }
                if (bitmap != null) {
                    requestQueue.put(url, bitmap);
                }
                // finish runs on success and on failure alike, so each start here is matched.
                tracker.finish(url, bitmap != null, 512);
                deliver(imageView, url, callback, bitmap, failure);
            }
        });
    }

    private void deliver(final ImageView imageView, final String url, final LoadCallback callback,
                         final Bitmap bitmap, final int failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    if (callback != null) {
                        callback.onFailure(failure);
                    }
                    return;
                }
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    callback.onSuccess(bitmap, url);
                }
            }
        });
    }
}
