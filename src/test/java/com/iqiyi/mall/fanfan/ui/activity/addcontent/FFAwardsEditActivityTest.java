package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.app.album.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: edit an award. Without a title or a cover picture the award isn't sent; the cover is picked in the
 * photo album (from the device's media store), uploaded, and the award is posted to its schedule
 * with its title and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAwardsEditActivityTest extends FanApiTestBase {

    public static String photoPath;

    /** The device's media store (a host): one photo. */
    public static class MediaStoreStandIn extends testing.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                rows.addRow(new Object[]{1L, photoPath, "image/jpeg", 2048L, 640, 480});
            }
            return rows;
        }
    }

    private ActivityController<FFAwardsEditActivity> controller;

    @After
    public void close() {
        controller.destroy();
        UserInfoGetter.getInstance().clear();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.iqiyi.mall.common.R.id.message)).getText().toString();
    }

    /** Taps the cover slot, which opens the album. */
    private static ActivityController<AlbumActivity> openAlbum(FFAwardsEditActivity page) {
        layout(page.getWindow().getDecorView());
        ((RecyclerView) page.findViewById(R.id.rv_pic)).getChildAt(0).performClick();
        Intent albumIntent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup();
    }

    @Test
    public void anAwardNeedsACoverPickedInTheAlbumThenIsPosted() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "award.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        photoPath = photo.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        UserInfoGetter.getInstance().setStarId("1001");
        AppConfig.getInstance().setPicAccessToken("");

        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", "s-award");
        param.putString("key_subject_name", "Fan meeting");
        controller = Robolectric.buildActivity(FFAwardsEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFAwardsEditActivity.class).putExtra("param", param)).setup();
        FFAwardsEditActivity page = controller.get();
        page.findViewById(R.id.ll_upload).performClick();
        assertEquals(page.getString(R.string.input_prize_title_tip), lastToast());

        // the title is read as the album opens; left without a pick, there is no cover
        ((EditText) page.findViewById(R.id.et_input)).setText("年度应援");
        ActivityController<AlbumActivity> album = openAlbum(page);
        album.get().findViewById(R.id.album_back).performClick();
        album.destroy();
        page.findViewById(R.id.ll_upload).performClick();
        assertEquals(page.getString(R.string.select_cover_tip), lastToast());

        // the cover slot's album lists the media store's photo; it is ticked and handed back
        album = openAlbum(page);
        layout(album.get().getWindow().getDecorView());
        ((RecyclerView) album.get().findViewById(R.id.album_recycler)).getChildAt(0).performClick();
        album.get().findViewById(R.id.album_done).performClick();
        assertEquals(true, album.get().isFinishing());
        album.destroy();

        int before = server.fan().table("awards").size();
        page.findViewById(R.id.ll_upload).performClick();
        await(() -> server.fan().table("awards").size() > before);
        JsonObject award = server.fan().table("awards").get(before).getAsJsonObject();
        assertEquals("年度应援", award.get("name").getAsString());
        assertEquals("s-award", award.get("scheduleId").getAsString());
        JsonObject file = server.fan().table("files").get(server.fan().table("files").size() - 1).getAsJsonObject();
        assertEquals("http://127.0.0.1:" + server.port() + "/files/" + file.get("fileId").getAsString() + ".jpg",
                award.getAsJsonArray("content").get(0).getAsJsonObject().get("uri").getAsString());
    }
}
