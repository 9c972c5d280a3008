/*
 * Wraps AlbumWidget's builder calls in set-named methods that return this subclass, so a chain
 * keeps this type. builder returns the same object; nothing is copied.
 */
package com.iqiyi.mall.fanfan.photoalbum.options;

import android.content.Context;

import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.photoalbum.wrapper.AlbumWidget;

import java.util.ArrayList;

/**
 * The setter form of {@link AlbumWidget} used by the content launcher.
 */
public class ImageAlbumOptions extends AlbumWidget {

    public ImageAlbumOptions(Context context, int function) {
        super(context, function);
    }

    public ImageAlbumOptions builder() {
        return this;
    }

    /** Whether the camera cell is offered. */
    public ImageAlbumOptions setEnabled(boolean enabled) {
        showCamera(enabled);
        return this;
    }

    public ImageAlbumOptions setSelectCount(int count) {
        // A value below 1 is stored as given; nothing here checks the range.
        selectCount(count);
        return this;
    }

    public ImageAlbumOptions setTitle(String title) {
        title(title);
        return this;
    }

    /**
     * Registers the callback through onResult, so a later call replaces the earlier one.
     */
    public ImageAlbumOptions setCallback(AlbumResultCallback<ArrayList<AlbumFile>> callback) {
        onResult(callback);
        return this;
    }
}
