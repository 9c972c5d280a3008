package org.velreren.basecore.imageloader.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * The host's BitmapFactory as a phone has it: a stream decodes into the bitmap given as
 * options.inBitmap and returns that bitmap. Robolectric's legacy BitmapFactory returns a new bitmap
 * instead, which Fresco's decoder (it always decodes into a pooled bitmap) takes as an error; native
 * graphics, which does reuse it, has no Linux Arm runtime.
 */
@Implements(BitmapFactory.class)
public class ShadowReusingBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        Bitmap target = opts == null || opts.inJustDecodeBounds ? null : opts.inBitmap;
        if (decoded == null || target == null || target == decoded) {
            return decoded;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] pixels = new int[width * height];
        decoded.getPixels(pixels, 0, width, 0, 0, width, height);
        target.reconfigure(width, height, decoded.getConfig());
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        decoded.recycle();
        return target;
    }
}
