package org.velreren.basecore.widget;

import android.graphics.Bitmap;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmap helpers of the flow views: scaled copies, and which flow keys have finished showing.
 */
public class ImageUtils2 {
    private static final Set<String> FINISHED = ConcurrentHashMap.newKeySet();

    /**
     * A copy scaled by the factor (at least 1x1), or the bitmap itself when null or the factor is 1.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || scale == 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void onShowFinished(String key) {
        if (key != null) {
            FINISHED.add(key);
        }
    }

    public static boolean isShowFinished(String key) {
        return key != null && FINISHED.contains(key);
    }
}
