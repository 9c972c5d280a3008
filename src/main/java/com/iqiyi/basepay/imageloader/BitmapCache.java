/*
 * Keeps decoded images and other cache entries in a string-keyed LRU map whose capacity is counted
 * in kilobytes. BitmapCache refuses empty keys and null entries and delegates to BitmapLruCache.
 * BitmapLruCache.create sets the capacity from the runtime heap, and sizeOf charges each value its
 * bitmap byte count in KB plus one, so evictions follow memory use.
 */
package com.iqiyi.basepay.imageloader;

import com.iqiyi.basepay.utils.CommonUtils;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

public class BitmapCache
{
    private final BitmapLruCache<String, CacheEntry<?>> cache;

    public BitmapCache(int memoryFraction, boolean useFreeMemory)
    {
        cache = BitmapLruCache.create(memoryFraction, useFreeMemory);
    }

    public CacheEntry<?> get(String key)
    {
        if (CommonUtils.isEmpty(key))
            return null;
        return cache.get(key);
    }

    public CacheEntry<?> put(String key, CacheEntry<?> entry)
    {
        // An empty key or null entry is not stored and the entry itself is handed back, unlike
        // LruCache.put, which returns the previous value for the key or null.
        if ((CommonUtils.isEmpty(key)) || (entry == null))
            return entry;
        return cache.put(key, entry);
    }

    static class BitmapLruCache<K, V> extends LruCache<K, V>
    {
        private BitmapLruCache(int maxSize)
        {
            super(maxSize);
        }

        private static int bitmapSize(Bitmap bitmap)
        {
            // Picks the size call the running API level offers: allocation size from KitKat, byte
            // count from Honeycomb MR1, otherwise row bytes times height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                return bitmap.getAllocationByteCount();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                return bitmap.getByteCount();
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        // Cache size is in KB: capped by max memory, or a fraction of the free heap when requested
        public static <K, V> BitmapLruCache<K, V> create(int memoryFraction, boolean useFreeMemory)
            throws IllegalArgumentException
        {
            int maxMemoryKb = (int)(Runtime.getRuntime().maxMemory() / 1024L);
            int size;
            // Default capacity is the heap limit in KB capped at 3072; e.g. a 256 MB heap gives
            // 262144 KB, so 3072.
            if (maxMemoryKb > 3072)
                size = 3072;
            else
                size = maxMemoryKb;
            if (useFreeMemory)
            {
                if (memoryFraction <= 0)
                    throw new IllegalArgumentException("Negative memory fractions are not allowed.");
                if (memoryFraction < 2)
                    memoryFraction = 2;
                // Free heap is maxMemory minus totalMemory, divided by the fraction (at least 2)
                // and clamped to 1024..12288 KB; e.g. 64 MB free with fraction 4 gives 65536 / 4 =
                // 16384, clamped to 12288.
                size = (int)((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1024L) / memoryFraction;
                if (size < 1024)
                    size = 1024;
                if (size > 12288)
                    size = 12288;
            }
            return new BitmapLruCache(size);
        }

        public static int entrySize(CacheEntry entry)
        {
            if (entry == null)
                return 0;
            Object data = entry.getData();
            if ((data == null) || (!(data instanceof Bitmap)))
                return 0;
            return bitmapSize((Bitmap)data);
        }

        @Override
        protected int sizeOf(K key, V value)
        {
            // The +1 gives every entry a size of at least one unit, so a bitmap under 1 KB or a
            // value without a bitmap still counts toward the limit.
            if ((value instanceof Bitmap))
                return 1 + bitmapSize((Bitmap)value) / 1024;
            if ((value instanceof CacheEntry))
                return 1 + entrySize((CacheEntry)value) / 1024;
            return 1;
        }
    }
}
