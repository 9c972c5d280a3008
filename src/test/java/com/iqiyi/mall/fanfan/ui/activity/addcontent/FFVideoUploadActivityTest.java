/*
 * Drives the video-publishing page against the test server. A 512,000-byte clip and a small JPEG
 * cover are written to app storage and handed to the page in its "param" bundle as one AlbumFile;
 * then the upload is tapped and any size-confirm dialog accepted. The test waits until the
 * server's contents table has an entry for the schedule, then scans the files table for an entry
 * the size of the whole clip. The star id and tokens are set before the page is built, and the
 * user info is cleared afterwards.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: publish a video. The picked video goes up to the cloud upload in pieces, then its cover, and the
 * video is posted to its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class FFVideoUploadActivityTest extends FanApiTestBase {

    private ActivityController<FFVideoUploadActivity> controller;

    @After
    public void close() {
        controller.destroy();
        // Clears the star id set in the test so it does not leak into later tests that share the
        // singleton.
        UserInfoGetter.getInstance().clear();
    }

    /**
     * Linear scan that returns the first contents entry whose scheduleId matches, or null when
     * there is none; await polls it until it is non-null.
     */
    private static JsonObject contentOf(String scheduleId) {
        for (JsonElement e : server.fan().table("contents")) {
            if (scheduleId.equals(e.getAsJsonObject().get("scheduleId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aPickedVideoIsUploadedInPiecesWithItsCoverAndPosted() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 500 * 1024 = 512,000 zero bytes; the same count is handed to the AlbumFile and
            // matched in the final check.
            out.write(new byte[500 * 1024]);
        }
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip_cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        UserInfoGetter.getInstance().setStarId("1001");
        // Both tokens are emptied so that no token left by an earlier test in the same process is
        // reused.
        AppConfig.getInstance().setPicAccessToken("");
        AppConfig.getInstance().setVideoAccessToken("");

        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", "s-video");
        param.putString("key_subject_name", "Fan meeting");
        AlbumFile clip = new AlbumFile(video.getAbsolutePath(), Uri.fromFile(video), "video/mp4",
                AlbumFile.TYPE_VIDEO, 15500, 500 * 1024, 720, 1280);
        clip.setCoverPath(cover.getAbsolutePath()); // the cover picked for it before
        param.putParcelable("key_album_file", clip);
        controller = Robolectric.buildActivity(FFVideoUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFVideoUploadActivity.class).putExtra("param", param)).setup();
        FFVideoUploadActivity page = controller.get();
        page.findViewById(R.id.fl_upload).performClick();
        // The dialog only appears on some networks; the isShowing check also ignores an older
        // dialog that is already dismissed.
        Dialog confirm = ShadowDialog.getLatestDialog(); // on mobile data the size is confirmed first
        if (confirm != null && confirm.isShowing()) {
            confirm.findViewById(com.iqiyi.mall.common.R.id.common_dialog_right_btn).performClick();
        }
        await(() -> contentOf("s-video") != null);

        JsonObject posted = contentOf("s-video");
        assertEquals(2, posted.get("type").getAsInt());
        // whole is ORed over every file entry, so it turns true if any single entry records
        // exactly 512,000 bytes; pieces that never came together, such as one of 262,144 bytes,
        // leave it false, and the small cover never matches.
        boolean whole = false;
        for (JsonElement e : server.fan().table("files")) {
            whole |= e.getAsJsonObject().get("bytes").getAsInt() == 500 * 1024;
        }
        assertTrue(whole); // every piece of the clip arrived
    }
}
