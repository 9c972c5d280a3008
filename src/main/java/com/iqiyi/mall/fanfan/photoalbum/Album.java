/*
 * Static factories fix what the album lists: pictures, videos or both. Most return this thin
 * holder, which turns into an album set-up through choice. The two options factories return the
 * setter-style options object directly.
 */
package com.iqiyi.mall.fanfan.photoalbum;

import android.content.Context;

import com.iqiyi.mall.fanfan.photoalbum.options.ImageAlbumOptions;
import com.iqiyi.mall.fanfan.photoalbum.wrapper.AlbumWidget;

/**
 * Entry to the photo album: picks pictures and/or videos from the device's media store.
 */
public class Album {

    public static final int FUNCTION_IMAGE = 1;
    public static final int FUNCTION_VIDEO = 2;
    public static final int FUNCTION_ALL = 3;

    private final Context context;
    private final int function;

    private Album(Context context, int function) {
        this.context = context;
        this.function = function;
    }

    public static Album image(Context context) {
        return new Album(context, FUNCTION_IMAGE);
    }

    /**
     * with and imagePicker are only other names for image, so all three list pictures only.
     */
    public static Album with(Context context) {
        return image(context);
    }

    public static Album imagePicker(Context context) {
        return image(context);
    }

    public static Album video(Context context) {
        return new Album(context, FUNCTION_VIDEO);
    }

    /**
     * Mixed and video choice skip this holder and return an options object that is already tied to
     * its function.
     */
    public static ImageAlbumOptions mediaChoice(Context context) {
        return new ImageAlbumOptions(context, FUNCTION_ALL);
    }

    public static ImageAlbumOptions videoChoice(Context context) {
        return new ImageAlbumOptions(context, FUNCTION_VIDEO);
    }

    /**
     * Each call builds a fresh set-up with default values, so nothing is shared between two calls.
     */
    public AlbumWidget choice() {
        return new AlbumWidget(context, function);
    }

    public AlbumWidget picker() {
        return choice();
    }
}
