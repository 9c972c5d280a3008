package org.velreren.basecore.imageloader.fresco;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import testing.ShadowTextBitmap;

/**
 * The host's BitmapFactory as a phone has it: a stream decodes into the bitmap given as
 * options.inBitmap and returns that bitmap. Robolectric's legacy BitmapFactory returns a new bitmap
 * instead, which Fresco's decoder (it always decodes into a pooled bitmap) takes as an error; native
 * graphics, which does reuse it, has no Linux Arm runtime. The bitmap shows the text its picture carries
 * (testing.ShadowTextBitmap), as a screenshot shows its text.
 */
@Implements(BitmapFactory.class)
public class ShadowReusingBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        InputStream in = is == null || is.markSupported() ? is : new BufferedInputStream(is);
        List<String> text = List.of();
        try {
            if (in != null) { // the picture's text, read ahead of the decoder
                in.mark(Integer.MAX_VALUE);
                text = server.RecognitionStandIn.textOf(in.readAllBytes()); // as the recognition stand-in reads it
                in.reset();
            }
        } catch (IOException e) {
            return null;
        }
        Bitmap decoded = ShadowBitmapFactory.decodeStream(in, outPadding, opts);
        Bitmap target = opts == null || opts.inJustDecodeBounds ? null : opts.inBitmap;
        if (decoded != null && target != null && target != decoded) {
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            int[] pixels = new int[width * height];
            decoded.getPixels(pixels, 0, width, 0, 0, width, height);
            target.reconfigure(width, height, decoded.getConfig());
            target.setPixels(pixels, 0, width, 0, 0, width, height);
            shadowOf(target).setDescription(shadowOf(decoded).getDescription()); // it shows this picture now
            decoded.recycle();
            decoded = target;
        }
        if (decoded != null) {
            ShadowTextBitmap.show(decoded, text);
        }
        return decoded;
    }
}
