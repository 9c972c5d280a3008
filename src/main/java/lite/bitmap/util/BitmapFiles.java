/*
 * Writes a Bitmap to a path as a full-quality JPEG, logging write errors instead of throwing them,
 * and recycles bitmaps that are still live.
 */
package lite.bitmap.util;

import android.graphics.Bitmap;

import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.prefs.PassportLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFiles {
    public BitmapFiles() {
    }

    public static void saveBitmap(String strPath, Bitmap bitmap) {
        File file = new File(strPath);
        // An existing file is deleted first, so the write starts from an empty file.
        if (file.exists()) {
            file.delete();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strPath);
            // Quality 100 is the highest JPEG setting; the whole image is buffered in memory and
            // written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            PassportLog.log("PsdkFileUtils", e.getMessage());
        } finally {
            if (fos != null) {
                PsdkNetUtils.closeQuietly(fos);
            }
        }
    }

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice on one bitmap does
        // nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
