/*
 * Robolectric tests of the add-schedule success page: each test sets the AppConfig input-box
 * switch and the fan-station flag, opens the page with a "param" bundle holding a schedule id and
 * subject name, taps one entry and checks which activity starts next or which dialog shows. The
 * album path drives a real AlbumActivity built from the intent the page started, picks its first
 * grid cell and returns the intent the album starts. The controller field, the switch and the
 * fan-station flag are shared with the @After method, which puts them back after every test.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.app.album.AlbumActivity;
import com.iqiyi.mall.fanfan.ui.activity.addcontent.FFAwardsEditActivity;
import com.iqiyi.mall.fanfan.ui.activity.addcontent.FFAwardsEditActivityTest;
import com.iqiyi.mall.fanfan.ui.activity.addcontent.FFStoryUploadActivity;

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
import java.util.ArrayList;

/**
 * Job: the add-schedule success page. With posting open (the server's input-box switch), "photos" opens the
 * album, and the photo picked there goes to the story page for the new schedule; with posting closed the
 * page only shows why.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAddRouteSuccessActivityTest extends FanApiTestBase {

    private ActivityController<FFAddRouteSuccessActivity> controller;
    /**
     * Read when JUnit builds the test instance, once per test method and before any test changes
     * the switch, so close() can restore that value.
     */
    private final String posting = AppConfig.getInstance().isInputBoxEnable() ? "1" : "0"; // as the app's start set it

    @After
    public void close() {
        // Not null-checked, so every test must call open() (directly or through pickedInAlbum)
        // before it ends.
        controller.destroy();
        AppConfig.getInstance().setInputBoxEnable(posting);
        // Reset because two tests switch fan-station mode on, and the UserInfoGetter singleton
        // outlives each test.
        UserInfoGetter.getInstance().setFansStation(false);
    }

    /**
     * Stores the controller in the field so close() can destroy it; the two extras are what the
     * story and prize pages are later checked to carry.
     */
    private FFAddRouteSuccessActivity open() {
        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", "s-success");
        param.putString("key_subject_name", "签售会");
        controller = Robolectric.buildActivity(FFAddRouteSuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFAddRouteSuccessActivity.class).putExtra("param", param)).setup();
        return controller.get();
    }

    /**
     * Robolectric does not lay out windows by itself; without this pass the album's RecyclerView
     * has no child views and getChildAt(0) returns null.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The entry's album, its photo picked: the story page it opens. */
    private Intent pickedInAlbum(int entry) throws Exception {
        FFAddRouteSuccessActivity page = open();
        page.findViewById(entry).performClick();
        // Takes the intent off the page's started-activity queue, so a later call sees only newer
        // starts.
        Intent albumIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        // Built from the page's own intent so the album gets whatever extras the success page put
        // on it.
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup();
        layout(album.get().getWindow().getDecorView());
        ((RecyclerView) album.get().findViewById(R.id.album_recycler)).getChildAt(0).performClick();
        album.get().findViewById(R.id.album_done).performClick();
        Intent[] story = new Intent[1];
        // Polls until the album starts its next activity, keeping it in a one-element array
        // because the lambda cannot assign a local variable.
        await(() -> (story[0] = shadowOf(album.get()).getNextStartedActivity()) != null);
        album.destroy();
        return story[0];
    }

    @Test
    public void aPhotoPickedInTheAlbumGoesToTheStoryPageOfTheNewSchedule() throws Exception {
        // A real 64x48 JPEG at quality 90 in the app's files directory, so the album has a
        // decodable file at a known path.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "success.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        FFAwardsEditActivityTest.photoPath = photo.getAbsolutePath();
        // Routes queries to the media store authority to the provider defined in
        // FFAwardsEditActivityTest, which reads the photoPath set just above.
        Robolectric.setupContentProvider(FFAwardsEditActivityTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AppConfig.getInstance().setInputBoxEnable("1");
        Intent story = pickedInAlbum(R.id.tv_photo);
        assertEquals(FFStoryUploadActivity.class.getName(), story.getComponent().getClassName());
        Bundle param = story.getBundleExtra("param");
        assertEquals("s-success", param.getString("KEY_SCHEDULE_ID"));
        assertEquals("签售会", param.getString("key_subject_name"));
        ArrayList<AlbumFile> picked = param.getParcelableArrayList("key_media_list");
        assertEquals(photo.getAbsolutePath(), picked.get(0).getPath());

        // a fan station's fashion entry: its photo goes to the story page as a fashion post (category 3), not a photo one
        controller.destroy();
        // The first page was destroyed just above; pickedInAlbum's open() now replaces the
        // controller, and close() destroys only the page still live.
        UserInfoGetter.getInstance().setFansStation(true);
        assertEquals("3", pickedInAlbum(R.id.tv_fashion).getBundleExtra("param").getString("key_type"));
    }

    @Test
    public void withPostingClosedThePageOnlySaysWhy() {
        AppConfig.getInstance().setInputBoxEnable("0");
        FFAddRouteSuccessActivity page = open();
        page.findViewById(R.id.tv_photo).performClick();
        // Null means the tap started no activity at all, not even the album.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.iqiyi.mall.common.R.id.common_dialog_title);
        // A missing title view gives null, so the check fails as an assertion rather than with a
        // NullPointerException.
        assertEquals(page.getString(R.string.cannot_add_content_tips), title == null ? null : title.getText().toString());
    }

    /** A fan station's finger on the page's prize entry (shown by its label) opens the prize editor for the new schedule. */
    @Test
    public void aFanStationTapsThePrizeEntry() throws Exception {
        UserInfoGetter.getInstance().setFansStation(true);
        AppConfig.getInstance().setInputBoxEnable("1");
        FFAddRouteSuccessActivity page = open();
        // The entry is found by its label text, not its id.
        View prize = shown(page.getWindow().getDecorView(), page.getString(R.string.fan3_add_prize));
        launcher.Launch.tap(prize);
        Intent editor = startedPage(FFAwardsEditActivity.class);
        assertEquals("s-success", editor.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
    }
}
