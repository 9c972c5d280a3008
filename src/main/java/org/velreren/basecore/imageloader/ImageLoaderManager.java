/*
 * Static entry point for image loading. init builds one LegacyImageLoader queue and one HTTP
 * client from the config, and wraps them in a legacy loader plus optional Glide and Fresco
 * loaders. It registers these with an ImageLoaderSelector, and all of them share the static
 * tracker. The load methods turn their arguments into an ImageRequest2, ask the selector for a
 * loader and pass the work on, each first calling ensureInitialized. init has to run before any
 * load, because a selector created on demand has no loaders registered.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.widget.ImageView;

import okhttp3.OkHttpClient;

import org.velreren.basecore.imageloader.impl.legacy.LegacyImageLoader;
import org.velreren.basecore.imageloader.impl.legacy.LegacyImageLoaderImpl;
import org.velreren.basecore.imageloader.fresco.FrescoImageLoaderImpl;
import org.velreren.basecore.imageloader.glide.GlideImageLoader;

public class ImageLoaderManager {

    private static ImageLoaderSelector selector;

    private static ImageLoaderConfig config;

    /**
     * Tracker
     */
    public static final ImageLoaderTracker tracker = new ImageLoaderTracker();

    public static void init(ImageLoaderConfig config) {
        ImageLoaderManager.config = config;
        selector = new ImageLoaderSelector(config);
        // This single queue (built with 5 and true) and client are shared by every loader
        // registered below.
        LegacyImageLoader queue = new LegacyImageLoader(5, true);
        OkHttpClient client = OkHttpClientFactory.createClient(config);
        AbstractImageLoader loader = new LegacyImageLoaderImpl(queue, client);
        loader.setTracker(tracker);
        loader.setConfig(config);
        // The legacy loader is registered on every init, giving select its last choice for
        // ImageView, SimpleDraweeView and null targets.
        selector.register(AbstractImageLoader.ImageLoaderType.LEGACY_LOADER, loader);
        ImageLoaderLog.debugEnabled = config.getDebugLog();
        if (config.getGlideEnabled()) {
            loader = new GlideImageLoader(queue, client);
            loader.setTracker(tracker);
            loader.setConfig(config);
            selector.register(AbstractImageLoader.ImageLoaderType.GLIDE_LOADER, loader);
        }
        if (config.getFrescoEnabled()) {
            loader = new FrescoImageLoaderImpl(queue, client);
            // The tracker is static and shared, so its hash-key setting applies to all loaders at
            // once.
            tracker.setHashKeys(config.getHashKeys());
            loader.setTracker(tracker);
            loader.setConfig(config);
            if (config.getPostProcessor() != null) {
                config.getPostProcessor();
            }
            selector.register(AbstractImageLoader.ImageLoaderType.FRESCO_LOADER, loader);
        }
    }

    public static String getConfigName() {
        return config != null ? config.getConfigName() : null;
    }

    /**
     * Initialises Fresco directly with a fresh Fresco-enabled config and client. It sets neither
     * the selector nor the stored config, so later requests still reach an empty on-demand
     * selector unless init is also called.
     */
    @Deprecated
    public static void initWithContext(Context context) {
        ensureInitialized();
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
                .setFrescoEnabled(true)
                .build();
        if (config.getFrescoEnabled()) {
            FrescoImageLoaderImpl.initFresco2(context, OkHttpClientFactory.createClient(config), config);
        }
    }

    public static void loadView(ImageView view) {
        ensureInitialized();
        loadViewWithPlaceholder(view, -1);
    }

    /**
     * A placeholder is shown only for ids above 0, and loadView passes -1. The URL comes from a
     * String tag on the view; without one, the builder keeps its default empty url.
     */
    public static void loadViewWithPlaceholder(ImageView view, int placeholderId) {
        ensureInitialized();
        if (view == null) {
            // doing nothing
            return;
        }
        if (placeholderId > 0) {
            view.setImageResource(placeholderId);
        }
        String src = "";
        if (view.getTag() instanceof String) {
            src = (String) view.getTag();
        }
        ImageRequest2.Builder builder = new ImageRequest2.Builder();
        ImageRequest2 request = builder
                .setContext(view.getContext())
                .setUrl(src)
                .setCallback((AbstractImageLoader.LoadCallback) null)
                .setCacheable(false)
                .setPlaceholderRes(placeholderId)
                .setView(view)
                .build();
        loadRequest(request);
    }

    public static void loadUrl(Context context, String url, AbstractImageLoader.LoadCallback callback) {
        ensureInitialized();
        loadUrlWithOptions(context, url, callback, false);
    }

    public static void loadUrlWithOptions(Context context, String url, AbstractImageLoader.LoadCallback callback, boolean cacheable) {
        ensureInitialized();
        // With no view, the selector applies its null-target rule.
        loadUrlIntoView(context, url, null, callback, cacheable);
    }

    public static void loadUrlIntoView(Context context, String url, ImageView view, AbstractImageLoader.LoadCallback callback, boolean cacheable) {
        ensureInitialized();
        ImageRequest2.Builder builder = new ImageRequest2.Builder();
        ImageRequest2 request = builder.setContext(context)
                .setUrl(url)
                .setCallback(callback)
                .setCacheable(cacheable)
                .setView(view)
                .build();
        // Fallback when init has not run: a selector with a Fresco-enabled default config but no
        // registered loaders. select then returns null, and the request is skipped without any
        // callback.
        if (selector == null) {
            ImageLoaderConfig.Builder configBuilder = new ImageLoaderConfig.Builder(context);
            configBuilder.setFrescoEnabled(true);
            ImageLoaderConfig defaultConfig = configBuilder.build();
            selector = new ImageLoaderSelector(defaultConfig);
        }
        // The request serves only to pick a loader; the raw arguments go to load(), which runs its
        // own checks.
        AbstractImageLoader loader = selector.select(request);
        if (loader != null) {
            loader.load(context, view, url, callback, cacheable);
        }
    }

    /**
     * Unlike loadUrlIntoView, this hands the whole request to the loader's loadRequest. The
     * request must be non-null, since its context or view is read right away.
     */
    public static void loadRequest(ImageRequest2 request) {
        ensureInitialized();
        if (selector == null) {
            ImageLoaderConfig.Builder configBuilder = new ImageLoaderConfig.Builder(request.getContext());
            configBuilder.setFrescoEnabled(true);
            ImageLoaderConfig defaultConfig = configBuilder.build();
            selector = new ImageLoaderSelector(defaultConfig);
        }
        AbstractImageLoader loader = selector.select(request);
        if (loader != null) {
            loader.loadRequest(request);
        }
    }

    /**
     * Notifies the ListenerHolder listener, which is a no-op when none is set; it neither checks
     * nor performs init.
     */
    private static void ensureInitialized() {
        ListenerHolder.getListener().onEvent();
    }

}
