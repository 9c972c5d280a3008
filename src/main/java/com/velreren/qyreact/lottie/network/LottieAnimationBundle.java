/*
 * Holds a parsed Lottie composition together with a map of bitmaps keyed by string; the loader
 * fills both through the setters and callers read them back, and each field stays null until its
 * setter is called.
 */
package com.velreren.qyreact.lottie.network;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;

import java.util.Map;

public class LottieAnimationBundle {

    LottieComposition composition;

    Map<String, Bitmap> images;

    public void setComposition(@NonNull LottieComposition composition) {
        this.composition = composition;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public Map<String, Bitmap> getImages() {
        return images;
    }

    public void setImages(@NonNull Map<String, Bitmap> images) {
        this.images = images;
    }

}
