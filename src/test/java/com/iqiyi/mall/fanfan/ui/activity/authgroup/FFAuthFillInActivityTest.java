package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Job: fan-station application. A 110 target opens the explanation; its button opens the form; the
 * manager fills it (WeChat left empty keeps submit off) and picks the station's avatar from the album, which the
 * phone's crop app (testing.Crop) crops;
 * submit uploads the avatar, sends the application with its address, and the result page shows the
 * station's new group id; back from the form closes the explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAuthFillInActivityTest extends FanApiTestBase {
    @After
    public void close() {
        UserInfoGetter.getInstance().clear();
    }

    /** The app's page started next (ARouter's interceptor runs on its own thread). */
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

    /**
     * By the launcher, by taps: the 110 target's explanation, 申请认证, the form (提交 does nothing while WeChat is empty),
     * the avatar from the in-app album, which the phone's crop app crops for the form (asked by the form while the
     * album closes), 提交: the result page shows the group id the application was sent with.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen, the whole form on it
    public void theApplicationWithItsAvatarGetsAGroupId() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-station-" + System.nanoTime());
        String rules = "http://127.0.0.1:" + server.port() + "/h5/fansRules.html";
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{bizId:'110',bizParams:{title:'粉丝站认证',url:'" + rules + "'}}", Target.class));
        Intent explainIntent = nextStarted();
        assertEquals(FFAuthExplainActivity.class.getName(), explainIntent.getComponent().getClassName());

        launcher.Launch.run(explainIntent.toUri(Intent.URI_INTENT_SCHEME), 2, "click:tv_auth", "wait:2",
                "text:fiv_org_name=夏天站", "text:fiv_idol_name=林夏", "text:fiv_manager_name=小周", "text:fiv_manager_job=学生",
                "text:fiv_phone=13800000000", "click:sdv_avatar", "wait:2", "tap:45,100", "click:album_done", "wait:2",
                "click:tv_submit", "wait:2", "text:fiv_wx=summer_wx", "click:tv_submit", "wait:4");
        String groupId = ((TextView) launcher.Launch.find(null, view -> view.getId() == R.id.tv_fans_group_id)).getText().toString();
        assertTrue(groupId, groupId.startsWith("G"));
        JsonObject sent = null;
        for (com.google.gson.JsonElement e : server.fan().table("fanGroupApplications")) {
            if (groupId.equals(e.getAsJsonObject().get("groupId").getAsString())) sent = e.getAsJsonObject();
        }
        assertEquals("夏天站", sent.get("name").getAsString());
        assertEquals("summer_wx", sent.get("managerWechat").getAsString());
        assertTrue(sent.get("icon").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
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
