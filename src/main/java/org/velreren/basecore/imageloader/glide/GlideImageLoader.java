/*
 * Adapts the image loader base class to one request type: each doLoad call packs its context, URL,
 * callback, cache flag and target view into an ImageRequest2 and hands it to loadRequest. The
 * OkHttp client given at construction is kept in a field alongside the legacy loader passed to the
 * superclass. setConfig adds a prepare step after the base class has taken the config.
 */
package org.velreren.basecore.imageloader.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import okhttp3.OkHttpClient;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderLog;
import org.velreren.basecore.imageloader.ImageRequest2;
import org.velreren.basecore.imageloader.impl.legacy.LegacyImageLoader;

public class GlideImageLoader extends AbstractImageLoader {

    private final OkHttpClient client;

    public GlideImageLoader(LegacyImageLoader imageLoader, OkHttpClient client) {
        super(imageLoader);
        this.client = client;
        new Handler(Looper.getMainLooper());
    }

    @Override
    public void setConfig(ImageLoaderConfig config) {
        super.setConfig(config);
        // Runs only after super.setConfig returns, so prepare sees the config after the base class
        // has handled it; a null config throws here.
        config.prepare();
    }

    @Override
    protected void loadRequest(ImageRequest2 request2) {

    }

    @Override
    protected void doLoad(Context context, ImageView imageView, String url, LoadCallback callback, boolean mobileNetworkCache) {
        ImageLoaderLog.info("GlideImageLoaderImpl", "loadImageImpl(), image loaded by glide loader, url=", url);
        // Every request is built fresh per call, so no builder state is shared between loads.
        ImageRequest2.Builder builder = new ImageRequest2.Builder();
        builder.setContext(context);
        builder.setUrl(url);
        builder.setCallback(callback);
        // The mobile-network cache flag becomes the request's cacheable setting as is.
        builder.setCacheable(mobileNetworkCache);
        builder.setView(imageView);
        loadRequest(builder.build());
    }
}
