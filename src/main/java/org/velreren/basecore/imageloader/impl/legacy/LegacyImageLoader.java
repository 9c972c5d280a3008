package org.velreren.basecore.imageloader.impl.legacy;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request queue the loaders share: a fixed pool of worker threads and a bitmap memory cache
 * keyed by url, sized to an eighth of the heap. With the cache off, get always misses and put keeps
 * nothing.
 */
public class LegacyImageLoader {
    private final ExecutorService executor;
    private final LruCache<String, Bitmap> memoryCache;

    public LegacyImageLoader(int threadCount, boolean memoryCacheEnabled) {
        executor = Executors.newFixedThreadPool(threadCount);
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = memoryCacheEnabled ? new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        } : null;
    }

    public Bitmap get(String url) {
        return memoryCache == null || url == null ? null : memoryCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (memoryCache != null && url != null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
