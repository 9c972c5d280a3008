/*
 * Base class for the concrete image loaders. The public load method normalises its arguments and
 * rejects requests that cannot succeed. It counts each accepted request in a class-wide counter
 * and hands it to the subclass's doLoad, while request objects go straight to loadRequest. Each
 * instance holds the LegacyImageLoader queue given at construction, which ImageLoaderManager
 * shares across all its loaders, and an ImageLoaderTracker that setTracker may replace. The
 * callback interfaces and the enums for fetch level, image type and loader kind are defined
 * alongside.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.facebook.common.logging.FLog;

import org.velreren.basecore.imageloader.impl.legacy.LegacyImageLoader;

/**
 * 加载器接口，用于所有具体的加载器的实现的抽象定义
 */
public abstract class AbstractImageLoader {

    private static final String TAG = "AbstractImageLoader";

    /**
     * Read once when the class loads, from the system resources rather than from any app context.
     */
    protected static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Static, so the counts span every loader instance; load() adds one to totalLoadCount for each
     * request it passes on to doLoad.
     */
    protected static volatile long totalLoadCount = 0;
    protected static volatile long decodeCount = 0;
    protected static volatile long errorCount = 0;

    protected LegacyImageLoader requestQueue;

    public AbstractImageLoader(LegacyImageLoader loader) {
        // Field initialisers run before this body, so the tracker created here replaces the null
        // default declared below. ImageLoaderManager then swaps in its shared tracker through
        // setTracker.
        tracker = new ImageLoaderTracker();
        requestQueue = loader;
    }

    /**
     * 用来跟踪请求耗时
     */
    protected ImageLoaderTracker tracker = null;

    public void setTracker(ImageLoaderTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The context falls back to the view's context, and either way is reduced to the application
     * context. An empty url falls back to a String tag on the view; without one it becomes "",
     * which fails the check below.
     */
    public void load(Context context, ImageView imageView, String url, LoadCallback imgCallback, boolean cacheEnabled) {
        if (context != null) {
            context = context.getApplicationContext();
        } else if (imageView != null && imageView.getContext() != null) {
            context = imageView.getContext().getApplicationContext();
        }

        if (TextUtils.isEmpty(url)) {
            if (imageView != null && imageView.getTag() instanceof String) {
                url = (String) imageView.getTag();
            } else {
                url = "";
            }
        }

        // With no context or no url, the callback, if given, gets onFailure(-1). With neither a
        // view nor a callback there is nowhere to deliver a result, so the request is dropped
        // after a log line. Neither case is counted or reaches doLoad.
        if (context == null || TextUtils.isEmpty(url)) {
            FLog.e(TAG, "param context==null or url==null");
            if (imgCallback != null) {
                imgCallback.onFailure(-1);
            }
        } else if (imageView == null && imgCallback == null) {
            FLog.e(TAG, "param imageView==null and imgListener==null, abort this request");
        } else {
            totalLoadCount++;
            ImageLoaderLog.verbose(TAG, "total load image count=", totalLoadCount);
            doLoad(context, imageView, url, imgCallback, cacheEnabled);
        }
    }

    protected abstract void doLoad(Context context, ImageView imageView, String url, LoadCallback imgCallback, boolean cacheEnabled);

    protected abstract void loadRequest(ImageRequest2 request);

    public interface Marker {

    }

    /**
     * 加载完成回调接口定义
     */
    public interface LoadCallback {

        /**
         * 图片加载完成
         *
         * @param url    原始地址
         */
        void onSuccess(Bitmap bitmap, String url);

        /**
         * 图片加载失败
         */
        void onFailure(int type);
    }

    /**
     * Adds onError for a Throwable. As a subtype it can be passed wherever a LoadCallback is
     * accepted.
     */
    public interface ErrorCallback extends LoadCallback{

        /**
         * 错误回调
         *
         * @param throwable 异常
         */
        void onError(Throwable throwable);
    }

    public enum FetchLevel {
        FULL_FETCH,
        DISK_CACHE,
        ENCODED_MEMORY_CACHE,
        BITMAP_MEMORY_CACHE,
        NETWORK_ONLY,
        NETWORK_AND_CACHE,
    }

    public enum ImageType {
        PNG,
        JPG,
        CIRCLE,
        GIF
    }

    public enum ImageLoaderType {
        LEGACY_LOADER,
        FRESCO_LOADER,
        GLIDE_LOADER
    }

    /**
     * Empty here; subclasses can override it to read the config, which ImageLoaderManager.init
     * passes right after setTracker.
     */
    public void setConfig(ImageLoaderConfig config) {

    }

}
