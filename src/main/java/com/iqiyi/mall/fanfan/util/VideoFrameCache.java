/*
 * Turns a video URL or local path into the path of a JPEG still frame. Each frame is cached on
 * disk under a file name derived from the URL, so later calls return the saved file without
 * decoding again. Extraction and file writing run on the calling thread.
 */
package com.iqiyi.mall.fanfan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.iqiyi.mall.fanfan.photoalbum.result.AlbumResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class VideoFrameCache {
    private File cacheDir;
    public VideoFrameCache(Context context) {
        cacheDir = AlbumResults.getCacheDir(context);
        // A plain file occupying the cache path is removed so that the directory can be created.
        if (cacheDir.exists() && cacheDir.isFile()) {
            cacheDir.delete();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    private File cacheFileFor(String url) {
        String fileName = AlbumResults.toFileName(url) + ".jpg";
        return new File(cacheDir, fileName);
    }

    public String getVideoFramePath(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        File cachedFile = cacheFileFor(videoUrl);

        if (cachedFile.exists()) {
            return cachedFile.getAbsolutePath();
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Any exception during extraction or writing is caught and yields null; the retriever is
        // released in every case.
        try{
            if (URLUtil.isNetworkUrl(videoUrl)) {
                // Network URLs use the overload that takes a header map; the single-argument form
                // takes local paths.
                mmr.setDataSource(videoUrl, new HashMap<String, String>());
            }else {
                mmr.setDataSource(videoUrl);
            }
            Bitmap bitmap = mmr.getFrameAtTime();
            if (bitmap == null) {
                return null;
            }

            cachedFile.createNewFile();
            OutputStream os = new FileOutputStream(cachedFile);
            try {
                // Writes JPEG at quality 80, and the stream is closed even if compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } finally {
                os.close();
            }
            return cachedFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
