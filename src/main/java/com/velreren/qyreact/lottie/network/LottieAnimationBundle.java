package com.velreren.qyreact.lottie.network;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.airbnb.lottie.e_2;

import java.util.Map;

/**
 * Holds a parsed composition and bitmaps keyed by name. Both stay null until their setters run.
 */
public class LottieAnimationBundle {

    e_2 composition;

    Map<String, Bitmap> images;

    public void setComposition(@NonNull e_2 composition) {
        this.composition = composition;
    }

    public e_2 getComposition() {
        return composition;
    }

    public Map<String, Bitmap> getImages() {
        return images;
    }

    public void setImages(@NonNull Map<String, Bitmap> images) {
        this.images = images;
    }

}
