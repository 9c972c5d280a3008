/*
 * Decodes images to a size bounded by the screen, and draws circular crops. decodeStream reads the
 * whole stream into memory, then decodeBytes decodes twice: a bounds-only pass to learn the image
 * size, then a full pass. The full pass uses a sample size from calculateInSampleSize, which
 * rounds the raw ratio computed by calculateSampleRatio. toCircle stands apart from the decoding
 * path.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */

public class BitmapUtils {

    /**
     * 解码图片
     */
    public static Bitmap decodeStream(Context context, InputStream inputStream) {
        // A failed read yields an empty array, which BitmapFactory cannot decode, so the result is
        // then null.
        return decodeBytes(context, readStream(inputStream));
    }

    /**
     * 解码图片
     */
    public static Bitmap decodeBytes(Context context, byte[] data) {
        // This first pass only fills outWidth and outHeight; no pixel memory is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // The screen's longer side and its pixel count are the two limits; see
            // calculateSampleRatio for a worked case.
            int maxEdge = Math.max(screenWidth, screenHeight);
            int area = screenWidth * screenHeight;
            int targetDensity = metrics.densityDpi;
            options.inSampleSize = calculateInSampleSize(options, maxEdge, area);
            options.inTargetDensity = targetDensity;
            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return null;
    }

    /**
     * 计算采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxEdge, int area) {
        // Raw ratios up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger ones
        // round up to a multiple of 8 (10 becomes 16). A raw ratio of 0 ends as 1, because the
        // loop starts at 1.
        int sampleSize = calculateSampleRatio(options, maxEdge, area);
        if (sampleSize <= 8) {
            int mod = 1;
            while (mod < sampleSize) {
                mod <<= 1;
            }
            sampleSize = mod;
        } else {
            sampleSize = (sampleSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    /**
     * 生成圆图
     */
    public static Bitmap toCircle(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // The crop is the centred square with side min(width, height), drawn as a circle of radius
        // size/2 into a new ARGB_8888 bitmap; the source bitmap is left untouched.
        int size = Math.min(width, height);
        int radius = size / 2;

        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        circleBitmap.setHasAlpha(true);
        BitmapShader shader = new BitmapShader(origin, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Matrix matrix = new Matrix();
        // The shader is shifted so the square's centre lines up with the source's centre: for
        // 300x200, size is 200, delta is 50 and the shift is -50 on x.
        if (width > height) {
            int delta = (width - size) / 2;
            matrix.setTranslate(-delta, 0);
        } else {
            int delta = (height - size) / 2;
            matrix.setTranslate(0, -delta);
        }

        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空画布
        canvas.drawCircle(radius, radius, radius, paint);
        // Detaches the canvas from the result bitmap before it is returned.
        canvas.setBitmap(null);
        return circleBitmap;
    }

    /**
     * Copies the input in 4096-byte chunks; on IOException it logs and returns an empty array.
     * Only the output buffer is closed here, and the caller's stream stays open.
     */
    private static byte[] readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[4096];
            int n;
            while (-1 != (n = in.read(data))) {
                out.write(data, 0, n);
            }
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            ImageLoaderLog.error("BitmapUtil", e);
        } finally {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
        return new byte[0];
    }

    /**
     * With both limits given, this returns the larger of two ratios. maxSize keeps the pixel count
     * within the screen area, and minSize is min(floor(w/maxEdge), floor(h/maxEdge)). On a
     * 1080x1920 screen with a 4000x3000 image, maxSize = ceil(sqrt(12000000/2073600)) = ceil(2.41)
     * = 3 and minSize = min(2, 1) = 1. So 3 is returned, and calculateInSampleSize rounds it to 4.
     * Passing -1 for either limit switches that check off.
     */
    private static int calculateSampleRatio(BitmapFactory.Options options, int maxEdge, int area) {
        double w = options.outWidth;
        double h = options.outHeight;
        int maxSize = (area == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / area)));
        int minSize = (maxEdge == -1 ? 128 :
                (int) Math.min(Math.floor(w / maxEdge), Math.floor(h / maxEdge)));
        if (minSize < maxSize) {
            return maxSize;
        }
        return (area == -1 && maxEdge == -1) ? 1
                : ((maxEdge == -1) ? maxSize : minSize);
    }


}
