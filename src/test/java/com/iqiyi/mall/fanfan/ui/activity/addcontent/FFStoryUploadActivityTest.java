package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.view.ArcPregressBar;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.BrowseConent;
import com.iqiyi.mall.fanfan.beans.StarSearchReq;
import com.iqiyi.mall.fanfan.browse.holder.BrowseContentAdapter;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import launcher.Launch;

/**
 * Job: publish a story. The photo picked in the album goes up to the cloud upload with a token the
 * app fetches first, then the story is posted to its schedule with the uploaded file's address.
 * An upload the upload server refuses (a token it never issued) posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FFStoryUploadActivityTest extends FanApiTestBase {

    private ActivityController<FFStoryUploadActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
        UserInfoGetter.getInstance().clear();
        AppConfig.getInstance().setPicAccessToken(""); // later tests fetch a token of their own
    }

    /** The story page as the album hands it the picked photo (ContentLauncher's parameters). */
    private FFStoryUploadActivity open(String scheduleId) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), scheduleId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        ArrayList<AlbumFile> picked = new ArrayList<>();
        picked.add(new AlbumFile(photo.getAbsolutePath(), Uri.fromFile(photo), "image/jpeg", AlbumFile.TYPE_IMAGE, 0, 2048, 640, 480));
        Bundle param = new Bundle();
        param.putString("key_subject_name", "Fan meeting");
        param.putParcelableArrayList("key_media_list", picked);
        param.putString("key_type", "");
        param.putString("KEY_SCHEDULE_ID", scheduleId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFStoryUploadActivity.class).putExtra("param", param);
        controller = Robolectric.buildActivity(FFStoryUploadActivity.class, intent).setup();
        return controller.get();
    }

    private static JsonObject contentOf(String scheduleId) {
        for (JsonElement e : server.fan().table("contents")) {
            if (scheduleId.equals(e.getAsJsonObject().get("scheduleId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aPickedPhotoIsUploadedAndPostedToItsSchedule() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        AppConfig.getInstance().setPicAccessToken("");
        FFStoryUploadActivity page = open("s-story");
        page.findViewById(R.id.ll_upload).performClick();
        await(() -> contentOf("s-story") != null);

        JsonObject story = contentOf("s-story");
        assertEquals("1001", story.get("starId").getAsString());
        JsonObject file = server.fan().table("files").get(server.fan().table("files").size() - 1).getAsJsonObject();
        assertTrue(file.get("bytes").getAsInt() > 2048); // the photo, in its multipart envelope
        assertEquals("http://127.0.0.1:" + server.port() + "/files/" + file.get("fileId").getAsString() + ".jpg",
                story.get("uri").getAsString());
    }

    @Test
    public void anUploadWithATokenTheServerNeverIssuedIsRefused() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        AppConfig.getInstance().setPicAccessToken("image-forged");
        FFStoryUploadActivity page = open("s-refused");
        page.findViewById(R.id.ll_upload).performClick();
        String tip = page.getString(R.string.upload_fail_tip);
        await(() -> tip.equals(lastToast()));
        assertEquals(tip, lastToast());
        assertEquals(null, contentOf("s-refused"));
    }

    /** The upload's last progress, reported within a frame of the one before, is what the photo's ring shows. */
    @Test
    public void theRingKeepsTheUploadsLastProgress() throws Exception {
        FFStoryUploadActivity page = open("s-ring");
        page.onUploadProgress("s-ring.jpg", 95);
        page.onUploadProgress("s-ring.jpg", 100);
        View row = ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(100 / 10, ((ArcPregressBar) row.findViewById(R.id.cpb_progress)).getProgress());
    }

    /** Job: edit a story. A tap on the picked photo opens the words editor; the saved words go up with the photo. */
    @Test
    public void thePhotosWordsAreEditedThenPostedWithIt() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        AppConfig.getInstance().setPicAccessToken("");
        FFStoryUploadActivity page = open("s-edited");
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] started = {null};
        await(() -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null); // the router hands it over
        Intent edit = started[0].intent;
        assertEquals(FFStoryEditActivity.class.getName(), edit.getComponent().getClassName());

        ActivityController<FFStoryEditActivity> editor = Robolectric.buildActivity(FFStoryEditActivity.class, edit).setup();
        ((EditText) editor.get().findViewById(R.id.et_input)).setText("第一次见面");
        editor.get().findViewById(R.id.tv_save).performClick();
        assertTrue(editor.get().isFinishing());
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
        editor.destroy();

        page.findViewById(R.id.ll_upload).performClick();
        await(() -> contentOf("s-edited") != null);
        assertEquals("第一次见面", contentOf("s-edited").get("text").getAsString());
    }

    /**
     * By taps, as the star's fan station: its schedule → 添加内容 → 图片 → two of the gallery's pictures → 上传; on the
     * browse page the upload opens (the audit switch on), 图片 counts each uploaded picture and the
     * viewer holds each as an item.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachPictureOfAPostIsAnItemOfTheViewerThatTheMenuCounts() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie(signIn("13900000004", "Station123"));
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "签售会";
        req.date = CalendarUtil.getTodayTimeStamp();
        req.dateTime = req.date;
        addedSchedule(req);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).followStar(new StarSearchReq.FollowReq("1001")).execute(); // the station's star
        UserInfoGetter.getInstance().setStarId("1001");
        AppConfig.getInstance().setPicAccessToken("");
        AppConfig.getInstance().setAuditStrategyEnable("1"); // the upload opens the browse page
        AppPrefs.getInstance().putBoolean("KEY_IS_OPEN_TIMELINE_FIRST_TIME", false); // its guide seen
        AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", 1); // the browse page's side menu drawn out
        testing.Pictures.shoot("Poster.png"); // the gallery's second picture, beside the phone's screenshot
        int before = server.fan().table("files").size();
        signInSdkAsTheAppStarts(); // main's sign-in popup shows, and the user closes it
        Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFMainActivity.class).putExtra("param", "1").toUri(Intent.URI_INTENT_SCHEME), 3,
                "click:tv_cancel", "clicktext:签售会", "wait:3",
                "clicktext:添加内容", "wait:1", "clicktext:添加内容", "clicktext:图片", "wait:2", "tap:45,100", "tap:135,100",
                "clicktext:完成(2/9)", "wait:2", "clicktext:上传", "wait:6");

        ArrayList<String> uploaded = new ArrayList<>(); // the two pictures' addresses, as the uploads answered them
        for (int i = before; i < server.fan().table("files").size(); i++) {
            JsonObject file = server.fan().table("files").get(i).getAsJsonObject();
            uploaded.add("http://127.0.0.1:" + server.port() + "/files/" + file.get("fileId").getAsString() + "." + file.get("type").getAsString());
        }
        assertEquals(2, uploaded.size());
        RecyclerView viewer = (RecyclerView) Launch.find(null, view -> view.getId() == R.id.recycler_view);
        ArrayList<String> items = new ArrayList<>();
        for (BrowseConent item : ((BrowseContentAdapter) viewer.getAdapter()).mData) {
            items.add(item.uri);
        }
        java.util.Collections.sort(items);
        java.util.Collections.sort(uploaded);
        assertEquals(uploaded, items);
        assertEquals(String.valueOf(uploaded.size()), ((TextView) Launch.find(null, view -> view.getId() == R.id.tv_menu_b_num)).getText().toString());
    }
}
