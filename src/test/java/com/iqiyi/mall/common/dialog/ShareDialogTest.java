package com.iqiyi.mall.common.dialog;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Job: share. A schedule is shared from its detail page: when WeChat answers that the share went out,
 * the main page reports it and the server counts the share; a QQ share with no QQ app closes the sheet
 * uncounted; a Weibo share is counted once it is handed to the Weibo app.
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

    /** The detail page's share sheet, once the page has its schedule (a loading dialog of the page may open after it). */
    private ShareDialog shareSheet() throws InterruptedException {
        ShareDialog[] dialog = {null};
        await(() -> {
            detail.get().findViewById(R.id.fl_content).findViewById(R.id.iv_more).performClick();
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ShareDialog && shown.isShowing()) {
                    dialog[0] = (ShareDialog) shown;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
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
        openScheduleDetail();
        ShareDialog dialog = shareSheet();
        dialog.findViewById(R.id.tv_wechat).performClick();
        // WeChat's answer: the share went out
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_wx_share_response")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("result", 0));
        JsonObject shared = storedSchedule();
        await(() -> shared.has("shares"));
        assertEquals(1, shared.get("shares").getAsInt());
        assertEquals(false, dialog.isShowing());

        dialog = shareSheet();
        dialog.findViewById(R.id.tv_qq).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());  // QQ answered that it is missing
        assertEquals(1, storedSchedule().get("shares").getAsInt());

        dialog = shareSheet();
        dialog.findViewById(R.id.tv_wb).performClick();  // handed to the Weibo app
        await(() -> shared.get("shares").getAsInt() == 2);
        assertEquals(2, shared.get("shares").getAsInt());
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
