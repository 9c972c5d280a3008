/*
 * Drives a designer's application end to end on Robolectric, against the test server from
 * FanApiTestBase. A parsed 109 target starts the explanation page, and each started intent is
 * taken from the application's shadow and built into a live activity. Taps then move from page to
 * page. Every activity built through open is recorded so that close can destroy them and clear the
 * signed-in user between tests.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: designer application, by taps. A 109 target opens the explanation; its button opens the form; submit
 * waits for the studio's name, phone and WeChat; the server keeps the application and the result
 * page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FFDesignerAuthFillInActivityTest extends FanApiTestBase {
    /**
     * Controllers in opening order; close walks the list from the end, so pages are destroyed
     * newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).destroy();
        // The sign-in cookie lives in a singleton and would otherwise carry over into the next
        // test.
        UserInfoGetter.getInstance().clear();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Polls for the next activity the app started: each round runs the main looper's queued work,
     * checks for a start, and sleeps 20 ms if there is none, so a start from a network callback is
     * still caught. After 500 rounds, about 10 s of sleeping, it returns null.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    /** A finger's tap on the view, and its click run. */
    private static void tap(android.view.View view) {
        launcher.Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The item id names a form row, and the text field is the et_value inside that row, so all
     * three rows share one inner id.
     */
    private static void type(Activity page, int item, String text) {
        ((EditText) page.findViewById(item).findViewById(R.id.et_value)).setText(text);
    }

    @Test
    public void theApplicationIsSentOnceNamePhoneAndWechatAreGiven() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-designer");
        String rules = "http://127.0.0.1:" + server.port() + "/h5/designerRules.html";
        // Parsing a target with bizId 109 is what starts the explanation page, with the title and
        // rules url as its parameters.
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{bizId:'109',bizParams:{title:'设计师认证',url:'" + rules + "'}}", Target.class));
        FFDesigerAuthExplainActivity explain = open(FFDesigerAuthExplainActivity.class, nextStarted());
        tap(explain.findViewById(R.id.tv_auth));
        Intent formIntent = nextStarted();
        FFDesignerAuthFillInActivity form = open(FFDesignerAuthFillInActivity.class, formIntent);

        type(form, R.id.fiv_org_name, "星河设计室");
        type(form, R.id.fiv_phone, "13900000000");
        assertFalse(form.findViewById(R.id.tv_submit).isEnabled());  // WeChat still empty
        type(form, R.id.fiv_wx, "xinghe_design");
        assertTrue(form.findViewById(R.id.tv_submit).isEnabled());

        // The table's size before submitting is the index the new row will take, so get(before)
        // reads exactly this submission.
        int before = server.fan().table("designerApplications").size();
        tap(form.findViewById(R.id.tv_submit));
        Intent result = nextStarted();
        assertEquals(FFDesignerAuthResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(form.isFinishing());
        JsonObject sent = server.fan().table("designerApplications").get(before).getAsJsonObject();
        assertEquals("星河设计室", sent.get("name").getAsString());
        assertEquals("13900000000", sent.get("contact").getAsString());
        assertEquals("xinghe_design", sent.get("wechat").getAsString());
        FFDesignerAuthResultActivity done = open(FFDesignerAuthResultActivity.class, result);
        tap(done.findViewById(R.id.tv_i_see));
        assertTrue(done.isFinishing());
    }
}
