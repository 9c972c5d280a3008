/*
 * Bitmap helpers: encode to bytes, decode files with sampling, turn by EXIF, save to files and
 * register in the gallery. copyImageTo chains them in order: sampled decode, EXIF angle, rotation,
 * JPEG write, then recycle. The two saveToAlbum overloads write into DCIM/fanfan/ differently. The
 * bitmap one encodes a JPEG and inserts a MediaStore row itself. The path one copies the file and
 * asks the media scanner to index it.
 */
package com.iqiyi.mall.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect. The bitmap is not
     * recycled.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Sampling is by whole factors, so the result can exceed the bounds: a 2500-wide image into
     * 1000 gets sample 2 and stays 1250 wide. The bitmap is recycled once it is written.
     */
    public static void copyImageTo(String srcImgPath, String destImgPath, int maxWidth, int maxHeight) {
        Bitmap orBitmap = scaleImage(srcImgPath, maxWidth, maxHeight);
        int degree = getBitmapDegree(srcImgPath);
        // Rotation returns a new bitmap and recycles the one passed in, so the variable is
        // reassigned.
        if (degree > 0) {
            orBitmap = rotateBitmapByDegree(orBitmap, degree);
        }
        saveBitmapAsJPG(orBitmap, new File(destImgPath));
        if (orBitmap != null && !orBitmap.isRecycled()) {
            orBitmap.recycle();
        }
    }

    /**
     * Only the three plain rotations map to an angle. Mirrored orientations, a missing tag or an
     * IOException give 0.
     */
    public static int getBitmapDegree(String bmPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(bmPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * A bounds-only decode returns no bitmap, only sizes. An unreadable file gives -1 for both,
     * and a null or empty path leaves {0, 0}.
     */
    public static int[] getImageWidthAndHeight(String path) {
        int[] imageWidthAndHeight = new int[2];
        if (path != null && !"".equals(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            imageWidthAndHeight[0] = options.outWidth;
            imageWidthAndHeight[1] = options.outHeight;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return imageWidthAndHeight;
    }

    /**
     * Case-insensitive suffix test: "a.PNG" gives image/png, while "a.webp" falls through to
     * image/jpeg.
     */
    private static String getPhotoMimeType(String imgPath) {
        String mimeType = imgPath.toLowerCase();
        if (mimeType.endsWith("jpg") || mimeType.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (mimeType.endsWith("png")) {
            return "image/png";
        } else {
            return "image/jpeg";
        }
    }

    /**
     * Fills the fields shared by every gallery row; the size is 0 if the file does not exist.
     */
    private static ContentValues initCommonContentValues(String path, long time) {
        ContentValues values = new ContentValues();
        File file = new File(path);
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return values;
    }

    /**
     * Width and height are stored only above API 16 and only when positive; saveToAlbum passes 0,
     * so they are left out. An empty path returns without inserting.
     */
    public static void insertImageToMediaStore(Context context, String imagePath, long time, int width, int height) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        long dateTaken = time;
        ContentValues contentValues = initCommonContentValues(imagePath, time);
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                contentValues.put(MediaStore.Images.ImageColumns.WIDTH, width);
            }
            if (height > 0) {
                contentValues.put(MediaStore.Images.ImageColumns.HEIGHT, height);
            }
        }
        contentValues.put("mime_type", getPhotoMimeType(imagePath));
        context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * copyImageTo calls this only with 90, 180 or 270. The source bitmap is recycled after the
     * rotated copy is made.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        if (bm != null & !bm.isRecycled()) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * A null bitmap is a no-op. Missing parent folders and the file are created first, and the
     * stream is closed even if compress throws. An IOException is printed, not rethrown, so
     * callers cannot tell that the write failed.
     */
    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat compressFormat) {
        if (bitmap == null)
            return;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(compressFormat, 80, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapAsJPG(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static void saveBitmapAsPng(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    /**
     * Names the file from the current milliseconds plus ".jpg" and skips writing if that name
     * exists. The gallery row is added only when the written file is non-empty.
     */
    public static void saveToAlbum(Context context, Bitmap bitmap) {

        try {

            String fileName = System.currentTimeMillis() + ".jpg";
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/fanfan/";
            if (!FileUtils.isFolderExist(dirPath)) {
                FileUtils.makeDirs(dirPath);
            }

            String Pathname = dirPath + fileName;
            if (!FileUtils.isFileExist(Pathname)) {
                try {
                    saveBitmapAsJPG(bitmap, new File(Pathname));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (new File(Pathname).length() > 0) {
                    insertImageToMediaStore(context, Pathname, System.currentTimeMillis(), 0, 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据比例进行缩放图片
     *
     * @param bitmap 需要缩放的图片
     * @param scale 缩放的比例
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Uniform scale with filtering: 400x300 at 0.5 gives 200x150.
        float scaleRatio = scale;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }


    /**
     * 根据文件路径读取缩略图
     *
     * @param photoPath 文件路径
     * @param dstWidth  目标宽度
     * @param dstHeight 目标高度
     * @return 采样解码后的图片
     */
    public static Bitmap scaleImage(String photoPath, int dstWidth, int dstHeight) {
        // Reads the bounds first, then decodes with the larger whole ratio, floored and at least
        // 1. For 4000x3000 into 1080x1920, the ratios are 3 and 1, so the sample is 3 and the
        // result about 1333x1000. Both targets must be positive or the division throws.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;      //只读取图片尺寸
        options.inSampleSize = 1;
        //获取原始图片尺寸
        BitmapFactory.decodeFile(photoPath, options);
        int currentW = options.outWidth;
        int currentH = options.outHeight;
        int widthRatio = currentW / dstWidth;
        int heightRatio = currentH / dstHeight;
        // 计算缩放比例
        options.inSampleSize = 1;
        if (heightRatio > widthRatio)
            options.inSampleSize = (heightRatio > 1) ? heightRatio : 1;
        else
            options.inSampleSize = (widthRatio > 1) ? widthRatio : 1;

        // RGB_565 uses half the memory of ARGB_8888 but keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;   //获取新的大小
        bitmap = BitmapFactory.decodeFile(photoPath, options);

        return bitmap;
    }

    /***
     * Base64字符串转bitmap
     *
     * @param string
     * @return
     */

    public static Bitmap stringToBitmap(String string) {
        // Invalid Base64 throws and is caught, giving null; bytes that are not an image also
        // decode to null.
        Bitmap bitmap = null;
        try {

            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);

            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    //bitmap 缩小（在垂直和水平方向 最大值保持不变）

    public static Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        float regionWidth = maxWidth;
        float regionHeight = maxHeight;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // A bitmap that already fits is returned as the same instance, not a copy.
        if (width <= regionWidth && height <= regionHeight) {
            return bitmap;
        }

        // The smaller ratio keeps both sides within bounds: 2000x1000 into 1000x1000 gives 0.5 and
        // 1.0, so 0.5, and the result is 1000x500.
        float rx = regionWidth / width;
        float ry = regionHeight / height;

        return scaleBitmap(bitmap, rx < ry ? rx : ry);

    }

    /**
     * Returns false for an empty path; otherwise returns whether the copy succeeded.
     */
    public static boolean saveToAlbum(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        boolean result;

        String fileName = System.currentTimeMillis() + ".jpg";
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/fanfan/";
        if (!FileUtils.isFolderExist(dirPath)) {
            FileUtils.makeDirs(dirPath);
        }

        String Pathname = dirPath + fileName;
        result = FileUtils.copyFile(imagePath, Pathname);

        if (result) {
            // Only a successful copy triggers the scan broadcast that adds the file to the
            // gallery.
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            localIntent.setData(Uri.fromFile(new File(Pathname)));
            context.sendBroadcast(localIntent);
        }

        return result;
    }
}
