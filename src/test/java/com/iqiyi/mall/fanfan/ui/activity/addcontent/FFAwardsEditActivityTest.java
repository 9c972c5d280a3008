package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFScheduleDetailActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.photoalbum.app.album.AlbumActivity;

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
 * Job: post an award. The seeded fan-station account signs in; main learns its standing from the server,
 * so a schedule's "add content" offers it the award, which opens the award page on the schedule. Without
 * a title or a cover picture the award isn't sent; the cover is picked in the photo album (from the
 * device's media store), uploaded, and the award is posted to its schedule with its title and picture,
 * by the account.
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
    private ActivityController<FFMainActivity> main;
    private ActivityController<FFScheduleDetailActivity> detail;

    @After
    public void close() {
        controller.destroy();
        detail.destroy();
        main.destroy();
        UserInfoGetter.getInstance().clear();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the cover slot, which opens the album. */
    private static ActivityController<AlbumActivity> openAlbum(FFAwardsEditActivity page) throws InterruptedException {
        layout(page.getWindow().getDecorView());
        ((RecyclerView) page.findViewById(R.id.rv_pic)).getChildAt(0).performClick();
        return Robolectric.buildActivity(AlbumActivity.class, startedPage(AlbumActivity.class)).setup();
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
        AppConfig.getInstance().setPicAccessToken("");

        // the seeded fan station signs in and opens main on its star's page
        String cookie = signIn("13900000004", "Station123");
        UserInfoGetter.getInstance().setUserAuthCookie(cookie);
        SearchPresenter.followStar("1001");
        UserInfoGetter.getInstance().setStarId("1001");
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        TextView star = main.get().findViewById(R.id.tv_idol_name);
        await(() -> "林夏".contentEquals(star.getText()));
        // a schedule's detail page: "add content" offers the award
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "Fan meeting";
        req.date = CalendarUtil.getTimeStamp(2026, 11, 28);
        String scheduleId = addedSchedule(req).scheduleId;
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"bizId\":\"104\",\"bizParams\":{\"scheduleId\":\"" + scheduleId + "\"}}", Target.class));
        detail = Robolectric.buildActivity(FFScheduleDetailActivity.class, startedPage(FFScheduleDetailActivity.class)).setup();
        View content = detail.get().findViewById(R.id.fl_content);
        await(() -> ((TextView) content.findViewById(R.id.tv_title)).getText().length() > 0);
        content.findViewById(R.id.tv_add_content).performClick();
        View prize = ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize);
        assertEquals(View.VISIBLE, prize.getVisibility());
        prize.performClick();
        Intent awardPage = startedPage(FFAwardsEditActivity.class);
        assertEquals(scheduleId, awardPage.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        controller = Robolectric.buildActivity(FFAwardsEditActivity.class, awardPage).setup();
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

        // the title edited again, the keyboard still open: 提交 posts it as it reads now
        ((EditText) page.findViewById(R.id.et_input)).setText("年度应援会");
        int before = server.fan().table("awards").size();
        page.findViewById(R.id.ll_upload).performClick();
        page.onUploadProgress(photoPath, 50); // the upload's report comes before the redrawn grid is laid out: no cell, no crash
        await(() -> server.fan().table("awards").size() > before);
        JsonObject award = server.fan().table("awards").get(before).getAsJsonObject();
        assertEquals("年度应援会", award.get("name").getAsString());
        assertEquals(scheduleId, award.get("scheduleId").getAsString());
        JsonArray contents = server.fan().table("contents");
        assertEquals(server.passport().uidOf(cookie), contents.get(contents.size() - 1).getAsJsonObject().get("owner").getAsString());
        server.fan().table("schedules").remove(server.fan().table("schedules").size() - 1); // the delete test counts them
        JsonObject file = server.fan().table("files").get(server.fan().table("files").size() - 1).getAsJsonObject();
        assertEquals("http://127.0.0.1:" + server.port() + "/files/" + file.get("fileId").getAsString() + ".jpg",
                award.getAsJsonArray("content").get(0).getAsJsonObject().get("uri").getAsString());
    }
}
