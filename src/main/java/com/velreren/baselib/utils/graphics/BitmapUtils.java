package com.velreren.baselib.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** Tints a mutable bitmap in place with the colour (its alpha kept). */
    public static void applyTint(Bitmap bitmap, int tintColor) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
    }
}
