package com.iqiyi.basepay.imageloader;

import android.graphics.Bitmap;

/**
 * The answer of an image load.
 */
public abstract class AbstractImageLoader {

    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap, String url);

        void onError(int errorType);
    }
}
