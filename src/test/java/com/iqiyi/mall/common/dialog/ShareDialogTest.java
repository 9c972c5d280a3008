package com.iqiyi.mall.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFScheduleDetailActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.wxapixxxx.WXEntryActivity;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Job: share. A schedule is shared from its detail page, by taps, to the phone's share apps (their stand-ins): when
 * WeChat (through the app's WXEntryActivity) or QQ (through the page's result) answers that the share went out, the
 * main page reports it and the server counts the share; a Weibo share is counted once it is handed to the Weibo app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> main;
    private ActivityController<FFScheduleDetailActivity> detail;
    private String scheduleId;

    @After
    public void close() {
        if (detail != null) detail.destroy();
        if (main != null) main.destroy();
    }

    /** A new schedule's detail page, opened by its 104 target with the main page behind it. */
    private void openScheduleDetail() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "Album signing";
        req.date = CalendarUtil.getTimeStamp(2026, 10, 1);
        AddScheduleRsp added = addedSchedule(req);
        scheduleId = added.scheduleId;
        Target target = new Gson().fromJson("{\"bizId\":\"104\",\"bizParams\":{\"scheduleId\":\"" + scheduleId + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = detailIntent()) != null);
        detail = Robolectric.buildActivity(FFScheduleDetailActivity.class, opened[0]).setup();
        android.view.View content = detail.get().findViewById(R.id.fl_content);
        await(() -> content.findViewById(R.id.ll_schedule_info).getVisibility() == android.view.View.VISIBLE);
    }

    /** The detail page's share sheet, tapped open once the page has its schedule (a loading dialog of the page may open after it). */
    private ShareDialog shareSheet() throws InterruptedException {
        ShareDialog[] dialog = {null};
        await(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ShareDialog && shown.isShowing()) {
                    dialog[0] = (ShareDialog) shown;
                }
            }
            if (dialog[0] == null) {
                launcher.Launch.tap(detail.get().findViewById(R.id.fl_content).findViewById(R.id.iv_more));
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** Starts the activity the app asked for last, as the phone does: another app's (its stand-in) or an alias's target. */
    private static android.app.Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo;
        Class<? extends android.app.Activity> page = Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(android.app.Activity.class);
        return Robolectric.buildActivity(page, new Intent(next)).create().get();
    }

    /** The schedule as the server keeps it. */
    private JsonObject storedSchedule() {
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            if (scheduleId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void sharesThatWentOutAreCounted() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        testing.WeChat.install(app);
        testing.QQ.install(app);
        testing.Weibo.install(app);
        // the app's start: the login SDK's UI hooks, through which WeChat's answer (to the app's WXEntryActivity) reaches the sheet
        AppContext.init(app, new PassportConfig.Builder().setUiApi(new PassportUiHandler()).build(), null, true);
        org.velreren.context.QyContext.setAppContext(app);
        openScheduleDetail();
        ShareDialog dialog = shareSheet();
        launcher.Launch.tap(dialog.findViewById(R.id.tv_wechat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        startNext();  // WeChat takes the share
        assertTrue(startNext() instanceof WXEntryActivity);  // and answers that it went out
        JsonObject shared = storedSchedule();
        await(() -> shared.has("shares"));
        assertEquals(1, shared.get("shares").getAsInt());
        assertEquals(false, dialog.isShowing());

        dialog = shareSheet();
        launcher.Launch.tap(dialog.findViewById(R.id.tv_qq));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).peekNextStartedActivity();
        android.app.Activity qq = startNext();
        assertEquals(Tencent.QQ_PACKAGE, asked.getPackage());
        // QQ's answer, as the detail page gets it back
        shadowOf(detail.get()).receiveResult(asked, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        await(() -> shared.get("shares").getAsInt() == 2);
        assertEquals(2, shared.get("shares").getAsInt());
        assertEquals(false, dialog.isShowing());

        dialog = shareSheet();
        launcher.Launch.tap(dialog.findViewById(R.id.tv_wb));  // handed to the Weibo app
        await(() -> shared.get("shares").getAsInt() == 3);
        assertEquals(WbShareHandler.WEIBO_PACKAGE, shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(3, shared.get("shares").getAsInt());
        assertEquals(false, dialog.isShowing());
    }

    private static Intent detailIntent() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FFScheduleDetailActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }
}
