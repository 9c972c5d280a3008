package com.iqiyi.basepay.imageloader;

/**
 * One value of the image cache: its data (a Bitmap for a loaded image).
 */
public class CacheEntry<T> {
    private final T data;

    public CacheEntry(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
