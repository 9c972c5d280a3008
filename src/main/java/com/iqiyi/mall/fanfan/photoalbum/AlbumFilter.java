package com.iqiyi.mall.fanfan.photoalbum;

/**
 * Says whether an item is to be left out of the album (true = left out).
 */
public interface AlbumFilter<T> {
    boolean filter(T item);
}
