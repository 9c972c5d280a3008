package com.iqiyi.mall.fanfan.photoalbum;

import android.app.Activity;

/**
 * Receives what was picked in the album, with the album's activity (still open, so that the
 * next screen can be started from it). Callers override either method.
 */
public abstract class AlbumResultCallback<T> {

    public void onResult(Activity activity, T result) {
        onAction(activity, result);
    }

    public void onAction(Activity activity, T result) {
    }
}
