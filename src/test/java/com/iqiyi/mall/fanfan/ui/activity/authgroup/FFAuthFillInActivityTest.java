package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: fan-station application. A 110 target opens the explanation; its button opens the form; the
 * manager fills it (WeChat left empty keeps submit off) and picks the station's avatar from the album, which the
 * device's crop app (testing.Crop) crops;
 * submit uploads the avatar, sends the application with its address, and the result page shows the
 * station's new group id (the explanation closes behind it).
 */
@RunWith(RobolectricTestRunner.class)
public class FFAuthFillInActivityTest extends FanApiTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).destroy();
        UserInfoGetter.getInstance().clear();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The app's page started next (ARouter's interceptor runs on its own thread; the system's crop page is skipped). */
    private static Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) next = null;
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    /** A finger's tap on the view as laid out, then its click runs. */
    private static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        launcher.Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen, the whole form on it
    public void theApplicationWithItsAvatarGetsAGroupId() throws Exception {
        testing.Pictures.shoot("shot.png");
        Robolectric.setupContentProvider(testing.Pictures.class, MediaStore.AUTHORITY);
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-station-" + System.nanoTime());
        String rules = "http://127.0.0.1:" + server.port() + "/h5/fansRules.html";
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{bizId:'110',bizParams:{title:'粉丝站认证',url:'" + rules + "'}}", Target.class));
        Intent explainIntent = nextStarted();
        FFAuthExplainActivity explain = open(FFAuthExplainActivity.class, explainIntent);
        tap(explain.findViewById(R.id.tv_auth));
        Intent formIntent = nextStarted();
        assertEquals(FFAuthFillInActivity.class.getName(), formIntent.getComponent().getClassName());

        FFAuthFillInActivity form = open(FFAuthFillInActivity.class, formIntent);
        int[] items = {R.id.fiv_org_name, R.id.fiv_idol_name, R.id.fiv_manager_name, R.id.fiv_manager_job, R.id.fiv_phone, R.id.fiv_wx};
        String[] values = {"夏天站", "林夏", "小周", "学生", "13800000000", ""}; // WeChat left empty
        for (int i = 0; i < items.length; i++) {
            ((EditText) form.findViewById(items[i]).findViewById(R.id.et_value)).setText(values[i]);
        }

        tap(form.findViewById(R.id.sdv_avatar));
        AlbumActivity album = open(AlbumActivity.class, nextStarted());
        RecyclerView grid = album.findViewById(R.id.album_recycler);
        tap(grid.getChildAt(0));
        tap(album.findViewById(R.id.album_done));

        // the device's crop app crops the picture to the page's square and writes it where the page asked
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(testing.Crop.ACTION, crop.intent.getAction());
        assertTrue(crop.intent.getData().toString().endsWith("/Screenshots/shot.png"));
        shadowOf(form).receiveResult(crop.intent, testing.Crop.crop(form, crop.intent), null);
        assertFalse(form.findViewById(R.id.tv_submit).isEnabled()); // WeChat is still empty
        ((EditText) form.findViewById(R.id.fiv_wx).findViewById(R.id.et_value)).setText("summer_wx");
        assertTrue(form.findViewById(R.id.tv_submit).isEnabled());

        tap(form.findViewById(R.id.tv_submit));
        Intent resultIntent = nextStarted();
        assertEquals(FFAuthResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        String groupId = resultIntent.getStringExtra("param");
        assertTrue(groupId, groupId.startsWith("G"));
        assertTrue(form.isFinishing());
        TextView shown = open(FFAuthResultActivity.class, resultIntent).findViewById(R.id.tv_fans_group_id);
        assertEquals(groupId, shown.getText().toString());
        JsonObject sent = null;
        for (com.google.gson.JsonElement e : server.fan().table("fanGroupApplications")) {
            if (groupId.equals(e.getAsJsonObject().get("groupId").getAsString())) sent = e.getAsJsonObject();
        }
        assertEquals("夏天站", sent.get("name").getAsString());
        assertTrue(sent.get("icon").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/files/"));

        shadowOf(explain).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertTrue(explain.isFinishing());
    }

    /**
     * By the launcher (the host's part): 申请认证 opens the form for a result; the manager types the station's name, then
     * goes back, and the form's answer reaches the explanation, which closes with it (no page is left).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void backFromTheFormClosesTheExplanationByTheLauncher() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-station-" + System.nanoTime());
        Path actions = Files.createTempFile("actions", ".txt");
        Files.write(actions, List.of("click:tv_auth", "wait:2", "text:fiv_org_name=夏天站", "back", "wait:1"));
        System.setProperty("launch.intent", new Intent(RuntimeEnvironment.getApplication(), FFAuthExplainActivity.class).toUri(Intent.URI_INTENT_SCHEME));
        System.setProperty("launch.actions", actions.toString());
        System.setProperty("launch.seconds", "1");
        try {
            new launcher.Launch().launch();
        } finally {
            System.clearProperty("launch.intent");
            System.clearProperty("launch.actions");
            System.clearProperty("launch.seconds");
            Files.delete(actions);
        }
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            assertNull(root, WindowManagerGlobal.getInstance().getRootView(root).findViewById(R.id.tv_auth));
        }
    }
}
