/*
 * Both entry points parse synchronously with lottie and pass the result through toBundle. toBundle
 * turns a parsed composition into a bundle that holds the composition and its decoded images.
 */
package com.velreren.qyreact.lottie.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Parses a fetched animation with lottie into an animation bundle: the composition and, for a zip,
 * the images it carries by name. The url is the cache key.
 */
public class LottieCompositionFactory {

    public static LottieResult<LottieAnimationBundle> fromJsonInputStream(InputStream stream, String url, Context context) {
        return toBundle(com.airbnb.lottie.LottieCompositionFactory.fromJsonInputStreamSync(stream, url));
    }

    public static LottieResult<LottieAnimationBundle> fromZipStream(ZipInputStream stream, String url, Context context) {
        return toBundle(com.airbnb.lottie.LottieCompositionFactory.fromZipStreamSync(stream, url));
    }

    private static LottieResult<LottieAnimationBundle> toBundle(LottieResult<LottieComposition> result) {
        LottieComposition composition = result.getValue();
        // A failed parse has no value, so the new result passes lottie's exception on.
        if (composition == null) {
            return new LottieResult<>(result.getException());
        }
        LottieAnimationBundle bundle = new LottieAnimationBundle();
        bundle.setComposition(composition);
        Map<String, Bitmap> images = new HashMap<>();
        // Copies only the image assets that already hold a bitmap, keyed as the composition keys
        // them; the other assets are left out of the map.
        for (Map.Entry<String, LottieImageAsset> entry : composition.getImages().entrySet()) {
            if (entry.getValue().getBitmap() != null) {
                images.put(entry.getKey(), entry.getValue().getBitmap());
            }
        }
        bundle.setImages(images);
        return new LottieResult<>(bundle);
    }
}
