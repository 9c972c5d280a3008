/*
 * Fetches a decoded image from Fresco's pipeline as a single shared instance, with no state of its
 * own. It subscribes a bitmap subscriber whose three outcomes are forwarded to the caller's
 * callback with the request's Uri.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads a picture through Fresco's pipeline as a Bitmap (for pictures drawn into a share image).
 */
public class FrescoLoadUtil {

    private static final FrescoLoadUtil INSTANCE = new FrescoLoadUtil();

    public static FrescoLoadUtil getInstance() {
        return INSTANCE;
    }

    public interface FrescoBitmapCallback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }

    /** The callback runs on the main thread; the bitmap is a copy the caller may keep. */
    public void loadImageBitmap(String url, final FrescoBitmapCallback<Bitmap> callback) {
        // The Uri parsed once here is handed back with every callback, so a caller can match
        // answers to requests.
        final Uri uri = Uri.parse(url);
        // The null caller context means the request is not tied to any caller for the pipeline.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A decoded image that is not a plain bitmap reaches here as null and is reported
                // as a failure.
                if (bitmap == null) {
                    callback.onFailure(uri, new IllegalStateException("no bitmap"));
                } else {
                    // The pipeline's bitmap is only valid during this callback, since its
                    // reference is released afterwards. A copy is passed on, defaulting to
                    // ARGB_8888 when the bitmap reports no config.
                    callback.onSuccess(uri, bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                // The pipeline's failure cause is passed on as it is.
                callback.onFailure(uri, source.getFailureCause());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> source) {
                // Reached when the data source is closed before it gives a result.
                callback.onCancel(uri);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
