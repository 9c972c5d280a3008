/*
 * Supplies Fresco's bitmap memory cache limits, sizing the cache from the device's per-app memory
 * class: fixed small sizes on low-memory devices, and a caller-given fraction of that memory on
 * larger ones. get() recomputes the size on every call and pairs it with a 256-entry cap.
 */
package org.velreren.basecore.imageloader.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap 缓存用最合理大小
 */
public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    /**
     * Used only to read the per-app memory class, in megabytes.
     */
    private final ActivityManager mActivityManager;
    /**
     * Fraction of the memory class used for the cache on devices with at least 64 MB.
     * FrescoImageLoaderImpl only passes values in (0, 0.25].
     */
    private float ratio;

    public BitmapMemoryCacheParamsSupplier(Context context, float ratio) {
        this.ratio = ratio;
        mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private int computeMaxCacheSize() {
        // Memory class in bytes. For example, a memory class of 48 gives 48 MB, which falls in the
        // 6 MB branch below.
        final int maxMemory = Math.min(mActivityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);

        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            /*
             * With a sufficient amount of memory, set the max size of the bitmap cache
             * to a fraction of the maximum memory.
             */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return 8 * ByteConstants.MB;
            } else {
                // For example, ratio 0.25 with a memory class of 256 gives a 64 MB cache.
                return Math.round(ratio * maxMemory);
            }
        }
    }

    @Override
    public MemoryCacheParams get() {
        // Maximum cache bytes, then at most 256 cached entries; eviction-queue bytes,
        // eviction-queue entries and per-entry size are left unbounded.
        return new MemoryCacheParams(
                computeMaxCacheSize(),
                256,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);
    }

}
