/*
 * Runs on the detection thread's looper and turns camera preview frames into card-alignment
 * messages for the capture screen. processFrame rotates the luminance plane when the camera needs
 * it, asks the camera for the framed image, runs box detection and posts box_align_failed,
 * box_align_success or box_align_result to the activity's handler. Aligned frames get a bitmap
 * cropped from the original NV21 data. Debug images may also be written to ScanConfig's path.
 */
package com.iqiyi.finance.bankcardscan.detector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iqiyi.finance.bankcardscan.R;
import com.iqiyi.finance.bankcardscan.camera.CameraManager;
import com.iqiyi.finance.bankcardscan.model.FrameData;
import com.iqiyi.finance.bankcardscan.util.StreamUtils;
import com.iqiyi.finance.bankcardscan.ui.CaptureActivity;
import com.iqiyi.pay.wallet.scan.detection.BoxAlignUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class DetectionHandler extends Handler {
    private static final String tag = DetectionHandler.class.getSimpleName();
    private static final String TAG = tag + ".PERF";
    private final CaptureActivity activity;
    private final CameraManager camera;

    DetectionHandler(CaptureActivity activity, CameraManager camera) {
        this.activity = activity;
        this.camera = camera;
    }

    private void processFrame(byte[] data, int width, int height) {
        boolean rotated = false;//屏幕是否需要被旋转
        final int realwidth = width;
        final int realheight = height;
        byte[] frameBytes = data;
        if (this.camera.needRotate()) {
            frameBytes = new byte[data.length];
            // Rotates the luminance plane (the first width*height bytes) 90 degrees clockwise: row
            // i, column j lands at row j, column height-1-i of a frame that is height wide. In a
            // 4x2 frame, pixel (0,0) goes to index 0*2+2-0-1 = 1, the top-right of the new 2-wide
            // frame. Chroma bytes of the copy are left as zero.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    frameBytes[j * height + height - i - 1] = data[i * width + j];
                }
            }
            rotated = true;
            // XOR swap exchanges width and height without a temporary, so a 640x480 frame is
            // described as 480x640 from here on.
            width ^= height;
            height ^= width;
            width ^= height;
        }
        // Each null check on the activity's handler stops the work at that point, so nothing is
        // built or posted after it returns null.
        if (this.activity.getHandler() == null) return;
        // width and height are then taken from the returned frame, and those are the sizes
        // detection and decodeCrop receive as the image size.
        final FrameData frameData = this.camera.buildFrameData(frameBytes, width, height);
        if (frameData == null) return;
        width = frameData.getWidth();
        height = frameData.getHeight();
        final byte[] image = frameData.getData();

        BoxAlignUtils.DetectionResult result = null;
        // Any Throwable from detection leaves result null, which is reported as box_align_failed.
        try {
            result = BoxAlignUtils.detectBox(image, width, height, this.camera.getFramingRect());
        } catch (Throwable ex) {
        }

        if (result == null ) {
            if (this.activity.getHandler() == null) return;
            final Message box_align_failed = Message.obtain(this.activity.getHandler(), R.id.box_align_failed);
            box_align_failed.sendToTarget();
            return;
        }
        if (this.activity.getHandler() == null) return;
        this.camera.getFramingRect();

        Message message;
        // The crop uses the unrotated original data with realwidth and realheight, because
        // decodeCrop performs its own rotation.
        if (result.aligned) {
            final Bitmap bitmap = decodeCrop(data, realwidth, realheight, width, height, this.camera.getFramingRect(), rotated);

            //保存调试图像
            if (ScanConfig.isSaveOriginal() || ScanConfig.isSaveAligned()) {
                saveDebugImage(bitmap, result);
            }
            result.bitmap = bitmap;
            message = Message.obtain(this.activity.getHandler(), R.id.box_align_success, result);
        } else {
            //保存调试图像
            if (ScanConfig.isSaveOriginal()) {
                final Bitmap bitmap = decodeCrop(data, realwidth, realheight, width, height, this.camera.getFramingRect(), rotated);
                saveDebugImage(bitmap, result);
            }
            message = Message.obtain(this.activity.getHandler(), R.id.box_align_result, result);
        }

        if (this.activity.getHandler() == null) return;

        message.sendToTarget();
    }

    /**
     * Both files share one millisecond timestamp, so a plain image and its annotated copy pair up
     * as <time>_original.png and <time>.png.
     */
    private static void saveDebugImages(final Bitmap image, final BoxAlignUtils.DetectionResult result) {
        long time = System.currentTimeMillis();
        String path = ScanConfig.getSavePath();
        final String name = path + File.separator + time + "_original.png";
        final String aligned_name = path + File.separator + time + ".png";

        saveBitmap(image, name);
        saveAlignedBitmap(image, result, aligned_name);
    }

    private void saveDebugImage(final Bitmap image, final BoxAlignUtils.DetectionResult result) {
        saveDebugImages(image, result);
    }

    @Override
    public void handleMessage(Message message) {
        // arg1 and arg2 carry the preview width and height, and obj carries the raw frame.
        if (message.what == R.id.detector_previewing) {
            final byte[] data = (byte[]) message.obj;
            this.processFrame(data, message.arg1, message.arg2);
        } else if (message.what == R.id.detector_quit) {
            // Quitting the looper ends Looper.loop in DetectionThread.run, letting that thread
            // finish.
            final Looper looper = Looper.myLooper();
            if (looper != null) looper.quit();
        }
    }

    //裁剪预览帧并解码为位图
    private static Bitmap decodeCrop(final byte[] image, final int width, final int height,
                                     int imageWidth, int imageHeight, final Rect cornerFrame, final boolean rotated) {
        // The processed image (imageWidth x imageHeight) is taken as centered in the full preview,
        // so its offset is half the size difference, and the framing rect is added on top. When
        // rotated, the processed axes are swapped relative to the original, so imageHeight pairs
        // with width and the rect's top and left swap. Example: a 1280x720 preview processed as
        // 720x1280 with no rect gives left 0, top 0, right 1280, bottom 720.
        ByteArrayOutputStream baos = null;
        try {
            int left, top, right, bottom;
            if (rotated) {
                left = (width - imageHeight) / 2;
                top = (height - imageWidth) / 2;
                if (cornerFrame == null) {
                    right = left + imageHeight;
                    bottom = top + imageWidth;
                } else {
                    left = left + cornerFrame.top;
                    top = top + cornerFrame.left;
                    right = left + cornerFrame.height();
                    bottom = top + cornerFrame.width();
                }
            } else {
                left = (width - imageWidth) / 2;
                top = (height - imageHeight) / 2;
                if (cornerFrame == null) {
                    right = left + imageWidth;
                    bottom = top + imageHeight;
                } else {
                    left = left + cornerFrame.left;
                    top = top + cornerFrame.top;
                    right = left + cornerFrame.width();
                    bottom = top + cornerFrame.height();
                }
            }

            final YuvImage yuvimage = new YuvImage(image, ImageFormat.NV21, width, height, null);
            baos = new ByteArrayOutputStream();
            // Only the crop rectangle is compressed to JPEG at quality 100 and decoded back; any
            // Throwable in this block yields null.
            yuvimage.compressToJpeg(new Rect(left, top, right, bottom), 100, baos);
            byte[] bytes = baos.toByteArray();
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Rotating 90 degrees clockwise matches the rotated frame the detector saw; the source
            // is recycled only when createBitmap returned a new bitmap.
            if (rotated) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(90);
                final Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                if (bitmap != target) bitmap.recycle();
                return target;
            }
            return bitmap;
        } catch (Throwable e) {
        } finally {
            StreamUtils.closeQuietly(baos);
        }
        return null;
    }

    //保存原始图像
    private static void saveBitmap(final Bitmap bitmap, final String path) {
        // A null or recycled bitmap is skipped, and a path that cannot be opened is silently
        // ignored.
        if (bitmap == null || bitmap.isRecycled()) return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    //保存对齐过的图像
    private static void saveAlignedBitmap(final Bitmap bitmap, final BoxAlignUtils.DetectionResult result, final String path) {
        if (bitmap == null || bitmap.isRecycled()) return;
        FileOutputStream fos = null;
        Bitmap aligned = null;
        try {
            fos = new FileOutputStream(path);
            // drawAlignBox returns a fresh copy, which is recycled after writing while the
            // caller's bitmap stays intact.
            aligned = drawAlignBox(bitmap, result);
            aligned.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            StreamUtils.closeQuietly(fos);
            if (aligned != null && aligned != bitmap) aligned.recycle();
        }
    }

    //绘制对齐边框，对齐的边为绿色，否则为红色
    private static Bitmap drawAlignBox(final Bitmap bitmap, final BoxAlignUtils.DetectionResult result) {
        // Draws edges[0..3] as the left, top, right and bottom lines of result.bounds on a copy of
        // the input, green when aligned and red otherwise.
        Bitmap aligned = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(aligned);
        final Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        final Rect rect = result.bounds;
        paint.setColor((result.edges[0]) ? Color.GREEN : Color.RED);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        paint.setColor((result.edges[1]) ? Color.GREEN : Color.RED);
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        paint.setColor((result.edges[2]) ? Color.GREEN : Color.RED);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        paint.setColor((result.edges[3]) ? Color.GREEN : Color.RED);
        canvas.drawLine(rect.right, rect.bottom, rect.left, rect.bottom, paint);
        return aligned;
    }
}
