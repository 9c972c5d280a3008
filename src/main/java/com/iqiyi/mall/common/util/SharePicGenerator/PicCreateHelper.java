/*
 * Turns a share target into an image file on a background thread. generate and save both post work
 * to one worker looper and build the bitmap either by rendering a share card view (image type "2")
 * or by decoding a Base64 string (type "3"). generate writes a JPEG into the app's external cache.
 * save first checks the storage permission and then writes into the public DCIM folder. Results
 * reach the caller through PicCreateCallback.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.util.ImageUtils;
import com.iqiyi.mall.common.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * desc: 生成分享图片 <br/>
 */
public class PicCreateHelper {

    private Handler mWorkHandler;
    private Handler mMainHandler;
    /**
     * Serial worker thread: tasks posted by generate and save run one at a time, in posting order.
     */
    private HandlerThread mHandlerThread = new HandlerThread(PicCreateHelper.class.getSimpleName());

    PicCreateHelper() {
        mHandlerThread.start();
        // The work handler needs the thread's looper, so start must come first; getLooper waits
        // until that looper exists.
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 生成图片
     */
    void generate(Activity context, Target target, PicCreateCallback callback) {
        mWorkHandler.post(() -> {
            try {
                String imageType = target.getBizParams().getImageType();
                // Image type "2" renders the share card view; "3" decodes a Base64 image carried
                // by the target.
                if ("2".equals(imageType)) {
                    AbsShareView shareView = new GashaponShareView(context);
                    // The card's picture may load asynchronously, so rendering, writing the file
                    // and the callback all happen inside the completion listener rather than right
                    // after setShareInfo returns.
                    shareView.setShareInfo(target, () -> {
                        Bitmap shareBitmap = shareView.createImage();
                        String picPath = saveImage(context, shareBitmap);
                        LogUtils.e("Pic ---- " + picPath);
                        callback.onSuccess(shareBitmap, picPath);
                    });
                } else if ("3".equals(imageType)) {
                    String imageBase64 = target.getBizParams().getBase64Img();
                    if (!TextUtils.isEmpty(imageBase64)) {
                        Bitmap shareBitmap = ImageUtils.stringToBitmap(imageBase64);
                        String picPath = saveImage(context, shareBitmap);
                        LogUtils.e("Pic ---- " + picPath);
                        callback.onSuccess(shareBitmap, picPath);
                    }
                }
            } catch (Exception e) {
                // An exception thrown within this task is reported as a null bitmap and a null
                // path instead of propagating.
                callback.onSuccess(null, null);
            }
        });
    }

    /**
     * 只保存图片
     */
    void save(Activity context, Target target, PicCreateCallback callback) {
        mWorkHandler.post(() -> {
            try {
                String imageType = target.getBizParams().getImageType();
                if ("2".equals(imageType)) {
                    AbsShareView shareView = new GashaponShareView(context);
                    shareView.setShareInfo(target, () -> {
                        Bitmap shareBitmap = shareView.createImage();
                        saveBitmap(context, shareBitmap, System.currentTimeMillis() + ".png", callback);
                    });
                } else if ("3".equals(imageType)) {
                    String imageBase64 = target.getBizParams().getBase64Img();
                    if (!TextUtils.isEmpty(imageBase64)) {
                        Bitmap shareBitmap = ImageUtils.stringToBitmap(imageBase64);
                        saveBitmap(context, shareBitmap, System.currentTimeMillis() + ".png", callback);
                    }
                }
            } catch (Exception e) {
                // PicShareHelper.onSavePic tests the path with isEmpty, so save reports failures
                // with an empty string rather than null.
                callback.onSuccess(null, "");
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG to one fixed file in the external cache directory,
     * so each call replaces the previous share image. The path is returned whether or not the
     * write succeeded.
     */
    private String saveImage(Context context, Bitmap bitmap) {
        File file = context.getExternalCacheDir();
        File myCaptureFile = new File(file, "zy_shareimage.jpg");
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myCaptureFile.getAbsolutePath();
    }

    /**
     * Saves to the public gallery and asks for WRITE_EXTERNAL_STORAGE first when it is not held.
     * After a grant the save runs from the permission callback; a denial is reported as a null
     * bitmap and an empty path.
     */
    void saveBitmap(Activity context, Bitmap bitmap, String bitName, PicCreateCallback callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            AppPermissionUtil.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new AppPermissionUtil.OnPermissionListener() {

                        @Override
                        public void onPermissionGranted() {
                            callback.onSuccess(bitmap, save(context, bitmap, bitName));
                        }

                        @Override
                        public void onPermissionDenied() {
                            callback.onSuccess(null, "");
                        }
                    });
            // Logged right after the request starts; the outcome arrives later through the
            // listener.
            LogUtils.i("saveBitmap, permission denied and request");
        } else {
            callback.onSuccess(bitmap, save(context, bitmap, bitName));
        }
    }

    /**
     * Writes a quality-90 JPEG under the external storage root and returns its path, or an empty
     * string if compressing or writing failed.
     */
    private String save(Activity context, Bitmap bitmap, String bitName) {
        String fileName;

        // Two brands get the DCIM/Camera subfolder and all others get DCIM itself; the brand match
        // is case-sensitive. For example, 123.png becomes <root>/DCIM/Camera/123.png or
        // <root>/DCIM/123.png.
        if (Build.BRAND.equals("xiaomi")) {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName;
        } else if (Build.BRAND.equals("Huawei")) {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName;
        } else {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitName;
        }

        File file = new File(fileName);

        // An existing file with the same name is deleted so that the new image replaces it.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            try {
                // saved becomes true only when compress reports success and flush does not throw.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    saved = true;
                }
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Asks the media scanner to index the file so the gallery lists it. It is sent whether
        // or not the write succeeded; on failure "" is returned instead of the path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        if (!saved) {
            return "";
        }

        LogUtils.i("share picture path = " + fileName);
        return fileName;
    }
}
