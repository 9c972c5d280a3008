package com.iqiyi.mall.fanfan.photoalbum.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * What a screen opened from the album tells the album when it closes, and the album's cache.
 */
public class AlbumResults {

    public static final String KEY_FILES = "album_files";

    /** The picked media were posted: the album closes too. */
    public static void notifyUploaded(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }

    /** Nothing was posted: the album shows these (possibly edited) files as picked again. */
    public static void notifyNotUploaded(Activity activity, ArrayList<AlbumFile> files) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_FILES, files);
        activity.setResult(Activity.RESULT_CANCELED, data);
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "album");
    }

    /** A file name made from a url: the same url always gives the same name. */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
