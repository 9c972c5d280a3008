/*
 * Copies an image file, given as a file-path Uri, into the public Pictures directory and asks the
 * media scanner to index the copy. runInBackground picks a target name based on the source's name,
 * creates the file, copies the bytes through file channels and closes them in finally. The static
 * main-looper handler receives message 0 when a target name is already taken or when the scan
 * completes.
 */
package com.iqiyi.mall.fanfan.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 存储图片
 */

public class ImageSaver extends SafeAsyncTask {

    /**
     * This is static and overwritten by every new instance, so all instances scan with the most
     * recently passed context.
     */
    private static Context appContext;
    private final Uri sourceUri;
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public ImageSaver(Context context, Uri uri) {
        super(context);
        appContext = context;
        sourceUri = uri;
    }

    @Override
    protected void runInBackground(Object[] params) {
        // Only the Uri's path is used, so the source must be a readable local file.
        File srcFile = new File(sourceUri.getPath());

        File tmpFile = null;
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            File picDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            picDir.mkdirs();
            if (!picDir.isDirectory()) {
                return;
            }
            tmpFile = new File(picDir, srcFile.getName());
            // An existing file with the same name stops the save without copying.
            if (tmpFile.exists()) {
                mainHandler.sendEmptyMessage(0);
                return;
            }
            String fileName = srcFile.getName();
            String fileSuffix = "";
            int index = 0;
            // The name is split at the last dot; for example "a.b.jpg" gives base "a.b" and suffix
            // ".jpg", and a name without a dot keeps an empty suffix.
            if (fileName.indexOf('.') >= 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                fileSuffix = srcFile.getName().substring(srcFile.getName().lastIndexOf('.'));
            }
            // If the plain name cannot be created, "photo.jpg" becomes "photo_0.jpg", then
            // "photo_1.jpg" and so on, until one is created or an existing name is hit.
            while (!tmpFile.createNewFile()) {
                tmpFile = new File(picDir, fileName + "_" + (index++) + fileSuffix);
                if (tmpFile.exists()) {
                    mainHandler.sendEmptyMessage(0);
                    return;
                }
            }

            inputChannel = new FileInputStream(srcFile).getChannel();
            outputChannel = new FileOutputStream(tmpFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            inputChannel.close();
            outputChannel.close();
            // The completion message is sent from the scan callback, so it follows indexing rather
            // than the copy.
            MediaScannerConnection.scanFile(appContext, new String[]{tmpFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mainHandler.sendEmptyMessage(0);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the file created for this copy so no partial image is left.
            if (tmpFile != null) {
                tmpFile.delete();
            }
        } finally {
            // The channels are closed here only when an exception left them open; errors while
            // closing are ignored.
            if (inputChannel != null && inputChannel.isOpen()) {
                try {
                    inputChannel.close();
                } catch (IOException e) {

                }
            }
            if (outputChannel != null && outputChannel.isOpen()) {
                try {
                    outputChannel.close();
                } catch (IOException e) {

                }
            }

        }

    }
}
