/*
 * Holds the image-loading settings, filled from a Builder and fixed afterwards, since the class
 * has no setters. The settings cover which loader kinds to register, TLS socket factories, DNS and
 * event hooks for the HTTP client, retry and timeout values, resize scales and bitmap format. They
 * also cover disk-cache and pool settings and logging hooks. ImageLoaderManager.init reads the
 * flags to decide which loaders to register, and prepare() installs the logging delegate globally.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.logging.LoggingDelegate;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.memory.PoolFactory;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Dns;
import okhttp3.EventListener;

import org.velreren.basecore.imageloader.stats.ImageLogListener;

public class ImageLoaderConfig {

    /**
     * Supplies a map of parameters on demand; the config only stores the provider and never calls
     * it.
     */
    public interface ParamsProvider {
        Map<String, Object> getParams();
    }

    private Context context;
    private boolean debugLog;
    private boolean frescoEnabled;
    private boolean glideEnabled;

    private SSLSocketFactory sslSocketFactory;
    private SSLSocketFactory sslSocketFactoryFallback;
    private ParamsProvider paramsProvider;

    private Dns dns;
    private EventListener eventListener;
    private int maxRetryCount;
    /**
     * ImageLoaderManager.init passes this to the shared tracker, where it decides whether timing
     * keys are MD5-hashed; true unless changed on the builder.
     */
    private boolean hashKeys;

    private boolean resizeEnabled;

    /**
     * Both scales stay 0 unless same-package code sets the builder fields directly, since the
     * builder has no setter for them.
     */
    private float smallImageScale;

    private float largeImageScale;

    private boolean progressiveEnabled;
    private Bitmap.Config bitmapConfig;
    private ImageLogListener postProcessor;
    private final DiskCacheConfig diskCacheConfig;
    private LoggingDelegate loggingDelegate;
    private RequestListener requestListener;
    private PoolFactory poolFactory;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String configName;
    private boolean prefetchEnabled;

    /**
     * Copies each value out of the builder, so later builder changes do not reach this instance.
     * Objects such as the context, factories and listeners are shared by reference, not copied.
     */
    private ImageLoaderConfig(Builder builder) {
        context = builder.context;
        frescoEnabled = builder.frescoEnabled;
        glideEnabled = builder.glideEnabled;
        sslSocketFactory = builder.sslSocketFactory;
        sslSocketFactoryFallback = builder.sslSocketFactoryFallback;
        paramsProvider = builder.paramsProvider;
        debugLog = builder.debugLog;
        dns = builder.dns;
        eventListener = builder.eventListener;
        maxRetryCount = builder.maxRetryCount;
        resizeEnabled = builder.resizeEnabled;
        smallImageScale = builder.smallImageScale;
        largeImageScale = builder.largeImageScale;
        progressiveEnabled = builder.progressiveEnabled;
        bitmapConfig = builder.bitmapConfig;
        boolean progressiveFlag = builder.progressiveFlag;
        ProgressiveJpegConfig progressiveJpegConfig = builder.progressiveJpegConfig;
        postProcessor = builder.postProcessor;
        diskCacheConfig = builder.diskCacheConfig;
        loggingDelegate = builder.loggingDelegate;
        requestListener = builder.requestListener;
        poolFactory = builder.poolFactory;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        hashKeys = builder.hashKeys;
        prefetchEnabled = builder.prefetchEnabled;
        configName = builder.configName;
    }

    public boolean getDebugLog() {
        return debugLog;
    }

    public boolean getFrescoEnabled() {
        return frescoEnabled;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public DiskCacheConfig getDiskCacheConfig() {
        return diskCacheConfig;
    }

    public Dns getDns() {
        return dns;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public ImageLogListener getPostProcessor() {
        return postProcessor;
    }

    public LoggingDelegate getLoggingDelegate() {
        return loggingDelegate;
    }

    public SSLSocketFactory getSslSocketFactoryFallback() {
        return sslSocketFactoryFallback;
    }

    public Context getContext() {
        return context;
    }

    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public boolean getProgressiveEnabled() {
        return progressiveEnabled;
    }

    public float getLargeImageScale() {
        return largeImageScale;
    }

    public float getSmallImageScale() {
        return smallImageScale;
    }

    public boolean getResizeEnabled() {
        return resizeEnabled;
    }

    public PoolFactory getPoolFactory() {
        return poolFactory;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public String getConfigName() {
        return configName;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Readies the shared pieces a loader needs before its first load: the logging delegate.
     */
    public void prepare() {
        if (loggingDelegate != null) {
            com.facebook.common.logging.FLog.setLoggingDelegate(loggingDelegate);
        }
    }

    public boolean getGlideEnabled() {
        return glideEnabled;
    }

    public boolean getPrefetchEnabled() {
        return prefetchEnabled;
    }

    public boolean getHashKeys() {
        return hashKeys;
    }

    /**
     * The fields are package-private, so code in this package can set them directly;
     * setFrescoEnabled is the only chained setter here. build() can be called more than once, and
     * each call gives an independent config.
     */
    public static class Builder {
        Context context;
        boolean debugLog;
        boolean frescoEnabled;
        boolean glideEnabled;
        SSLSocketFactory sslSocketFactory;
        SSLSocketFactory sslSocketFactoryFallback;
        ParamsProvider paramsProvider;
        Dns dns;
        int maxRetryCount;
        EventListener eventListener;
        boolean resizeEnabled;

        float smallImageScale;
        float largeImageScale;
        boolean progressiveFlag;
        ProgressiveJpegConfig progressiveJpegConfig;
        boolean progressiveEnabled;
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888; // 默认
        ImageLogListener postProcessor;
        DiskCacheConfig diskCacheConfig;
        LoggingDelegate loggingDelegate;
        RequestListener requestListener;
        PoolFactory poolFactory;
        /**
         * All three timeouts default to 10000 and are returned unchanged by the getters.
         */
        int connectTimeout = 10000;
        int readTimeout = 10000;
        int writeTimeout = 10000;
        String configName;
        /**
         * Keys are hashed and prefetching is off unless these fields are changed.
         */
        boolean hashKeys = true;
        boolean prefetchEnabled = false;

        /**
         * The context must be non-null, because getApplicationContext() is called on it, and only
         * the application context is kept. The starting flags are Fresco on, Glide off and debug
         * logging off.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            frescoEnabled = true;
            glideEnabled = false;
            debugLog = false;
        }

        public Builder setFrescoEnabled(boolean frescoEnabled) {
            this.frescoEnabled = frescoEnabled;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
