/*
 * Robolectric tests of the schedule detail page: each test first has the test server keep a
 * schedule through addedSchedule, then opens the detail either from the intent TargetParser starts
 * on the application for a 104 target or directly with a "param" bundle. The tests then drive the
 * page's more menu (delete, report) or its add-content entry. They share the UserInfoGetter and
 * AppConfig singletons and the server's schedules table; the second and third tests undo their
 * changes at their end, while the first relies on its deletion removing the row it added.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Bundle;

import com.iqiyi.mall.common.config.AppConfig;


/**
 * Job: schedule detail. A 104 target opens the detail of a schedule the server holds; a fan
 * station deletes it from the page's menu, the server drops it and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFScheduleDetailActivityTest extends FanApiTestBase {

    @Test
    public void detailShowsTheScheduleAndTheMenuDeletesIt() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        UserInfoGetter.getInstance().setFansStation(true);
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "Fan meeting";
        // Day timestamp plus 20*3600 + 15*60 = 72900 seconds, which is why the page must show
        // 20:15 on that day.
        req.date = String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 11, 5)) + 20 * 3600 + 15 * 60);
        req.dateTime = req.date;
        req.location = "Shanghai";
        AddScheduleRsp added = addedSchedule(req);
        // Two posts are added so the pictures' card must report a count of 2.
        String[] pictures = {"返图", "海报"}; // posted as the story page posts them (no category)
        for (String desc : pictures) {
            com.iqiyi.mall.fanfan.beans.AddContentReq add = new com.iqiyi.mall.fanfan.beans.AddContentReq();
            add.category = "";
            add.starId = "1001";
            add.scheduleId = added.scheduleId;
            add.desc = desc;
            com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance().getApi(com.iqiyi.mall.fanfan.net.FFNetApi.class).addContent(add).execute();
        }

        // The JSON is built by string concatenation with the new id inside bizParams; TargetParser
        // then picks the detail page from bizId.
        Target target = new Gson().fromJson("{\"bizId\":\"104\",\"bizParams\":{\"scheduleId\":\"" + added.scheduleId + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        // The parser is handed the application context, so the started intent is read from the
        // application's shadow rather than an activity's.
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        FFScheduleDetailActivity page = Robolectric.buildActivity(FFScheduleDetailActivity.class, opened[0]).setup().get();
        // the page's own views, under the base activity's title bar (which has a tv_title too)
        android.view.View content = page.findViewById(R.id.fl_content);
        TextView title = content.findViewById(R.id.tv_title);
        // The title fills in only after the page's data arrives, so the assertions below wait for
        // it.
        await(() -> title.getText().length() > 0);
        assertEquals("Fan meeting", title.getText().toString());
        assertEquals("Shanghai", ((TextView) content.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("2026/11/05 20:15", ((TextView) content.findViewById(R.id.tv_time)).getText().toString());
        // Measure and layout run again on each poll because the card's views exist only once
        // loaded data has been laid out.
        await(() -> { // the pictures' card, with how many
            page.getWindow().getDecorView().measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            page.getWindow().getDecorView().layout(0, 0, 1080, 1920);
            return content.findViewById(R.id.tv_card_text) != null;
        });
        assertEquals(String.valueOf(pictures.length), ((TextView) content.findViewById(R.id.tv_card_text)).getText().toString());

        content.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // Deletion is asynchronous; the page finishing is the sign that the server answered.
        await(page::isFinishing);
        assertEquals(true, page.isFinishing());
        // Each remaining row is checked, so the deleted id must appear nowhere in the table.
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            assertEquals(false, added.scheduleId.equals(e.getAsJsonObject().get("id").getAsString()));
        }
    }

    /**
     * The menu's report: a signed-in fan of the star reports the schedule (the report form opens on it).
     * (Its "add content" for a fan station: FFAwardsEditActivityTest.)
     */
    @Test
    public void theMenuReportsTheSchedule() throws Exception {
        UserInfoGetter.getInstance().setStarId("1001");
        // The cookie and the certified flag make the user a signed-in fan of the star, which this
        // test needs for the report entry.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-detail");
        UserInfoGetter.getInstance().setFansCertified(true);
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "Press day";
        // Only a day, no time of day, since this test checks the report path and not the displayed
        // time.
        req.date = CalendarUtil.getTimeStamp(2026, 11, 20);
        AddScheduleRsp added = addedSchedule(req);
        String id = added.scheduleId;
        Target target = new Gson().fromJson("{\"bizId\":\"104\",\"bizParams\":{\"scheduleId\":\"" + id + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<FFScheduleDetailActivity> controller =
                Robolectric.buildActivity(FFScheduleDetailActivity.class, opened[0]).setup();
        FFScheduleDetailActivity page = controller.get();
        android.view.View content = page.findViewById(R.id.fl_content);
        TextView title = content.findViewById(R.id.tv_title);
        await(() -> title.getText().length() > 0);

        content.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Intent[] report = new Intent[1];
        await(() -> (report[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty.class.getName(), report[0].getComponent().getClassName());
        // The report form must receive the schedule's id under "relateid".
        assertEquals(id, report[0].getBundleExtra("param").getString("relateid"));

        controller.destroy();
        UserInfoGetter.getInstance().clear();
        // Removes the last row, which assumes the schedule this test added is still the newest
        // one.
        server.fan().table("schedules").remove(server.fan().table("schedules").size() - 1);
    }

    /** A schedule with no posts yet: the page offers "add content" by its label, and a finger's tap opens the entries for that schedule. */
    @Test
    public void aScheduleWithoutPostsOffersToAddContent() throws Exception {
        // Saved so the switch forced open below can be put back at the end of the test.
        String posting = AppConfig.getInstance().isInputBoxEnable() ? "1" : "0";
        UserInfoGetter.getInstance().setStarId("1001");
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-detail-add");
        UserInfoGetter.getInstance().setFansCertified(true);
        AppConfig.getInstance().setInputBoxEnable("1");
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "彩排";
        req.date = CalendarUtil.getTimeStamp(2026, 12, 1);
        AddScheduleRsp added = addedSchedule(req);
        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", added.scheduleId);
        // Opened directly with the schedule id in "param", not through a target as in the other
        // two tests.
        org.robolectric.android.controller.ActivityController<FFScheduleDetailActivity> controller = Robolectric.buildActivity(
                FFScheduleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), FFScheduleDetailActivity.class).putExtra("param", param)).setup();
        FFScheduleDetailActivity page = controller.get();
        android.view.View root = page.getWindow().getDecorView();
        String add = page.getString(R.string.fan3_add_content);
        // The label appears only once the page has loaded the schedule and found it has no posts.
        await(() -> shown(root, add) != null);

        launcher.Launch.tap(shown(root, add));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog entries = ShadowDialog.getLatestDialog();
        // The entries dialog must name this schedule, formatted into add_content_for_sg.
        assertEquals(true, shown(entries.getWindow().getDecorView(), page.getString(R.string.add_content_for_sg, "彩排")) != null);

        // The dialog is dismissed before the page is destroyed, so the page does not go away with
        // its dialog still showing.
        entries.dismiss();
        controller.destroy();
        AppConfig.getInstance().setInputBoxEnable(posting);
        UserInfoGetter.getInstance().clear();
        server.fan().table("schedules").remove(server.fan().table("schedules").size() - 1);
    }
}
