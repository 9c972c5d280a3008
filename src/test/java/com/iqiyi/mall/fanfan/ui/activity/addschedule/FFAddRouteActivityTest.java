/*
 * Tests the add-route page against the test server. fill() enters through the add-route-or-time
 * chooser with a day stamp, walks through the date, time and two city dialogs, and picks train as
 * the transport, checking that submit stays disabled until the transport is chosen. The three
 * tests save a new route, edit an existing one from its detail page, and save on a day that
 * already has a schedule only after a confirming tap. Each waits for the button to stop loading,
 * reads the schedules table, advances the main looper five seconds and expects the success page
 * next. close() removes every schedule of star 1003 so counts seen elsewhere stay stable.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.AddScheduleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job: add a schedule by route. The "+" chooser hands its day to the add-route page; the transport,
 * date, time and the two cities are chosen (submit stays off until all are), the server keeps the
 * route and the success page opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAddRouteActivityTest extends FanApiTestBase {

    private ActivityController<FFAddRouteActivity> controller;

    @After
    public void close() {
        // Null when a test fails before building the route page.
        if (controller != null) {
            controller.destroy();
        }
        UserInfoGetter.getInstance().clear();
        JsonArray schedules = server.fan().table("schedules"); // other tests count the server's schedules
        // Iterates backwards so removals do not shift rows not yet visited: with matches at 3 and
        // 4, a forward loop that removed 3 would move 4 into slot 3 and skip it.
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if ("1003".equals(schedules.get(i).getAsJsonObject().get("starId").getAsString())) {
                schedules.remove(i);
            }
        }
    }

    /**
     * getNextStartedActivity takes the intent out of the shadow's queue, so each call returns a
     * later start; await repeats the check because the start may follow asynchronous work.
     */
    private static Intent next(android.app.Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the route page from the chooser on 2026-12-03 and fills it: 08:10, two cities, by train. */
    private FFAddRouteActivity fill() throws InterruptedException {
        // Every route test uses star 1003, whose schedules close() deletes.
        UserInfoGetter.getInstance().setStarId("1003");
        Bundle param = new Bundle();
        param.putString("KEY_DATE", CalendarUtil.getTimeStamp(2026, 12, 3));
        FFAddRouteOrTimeActivity chooser = Robolectric.buildActivity(FFAddRouteOrTimeActivity.class,
                new Intent().putExtra("param", param)).setup().get();
        chooser.findViewById(R.id.tv_add_route).performClick();
        // The chooser's own started intent is reused to build the route page, so the day in its
        // bundle carries through.
        Intent addRoute = next(chooser);
        assertEquals(FFAddRouteActivity.class.getName(), addRoute.getComponent().getClassName());
        controller = Robolectric.buildActivity(FFAddRouteActivity.class, addRoute).setup();
        FFAddRouteActivity page = controller.get();
        AddScheduleButton add = page.findViewById(R.id.btn_add_schedule);

        page.findViewById(R.id.tv_date).performClick(); // the calendar opens on the chooser's day
        // Finishing without changing the calendar accepts the day it opened on.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_finish).performClick();
        assertEquals("2026-12-3", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        page.findViewById(R.id.tv_time).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelPicker) wheels.findViewById(R.id.hour_picker)).setSelectedItemPosition(9); // 08
        ((WheelPicker) wheels.findViewById(R.id.minute_picker)).setSelectedItemPosition(3); // 10
        wheels.findViewById(R.id.ll_finish).performClick();
        page.findViewById(R.id.tv_city).performClick();
        // The from-city is accepted at the wheels' default selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_finish).performClick();
        page.findViewById(R.id.tv_to_city).performClick();
        Dialog to = ShadowDialog.getLatestDialog();
        ((WheelPicker) to.findViewById(R.id.province_picker)).setSelectedItemPosition(0);
        to.findViewById(R.id.ll_finish).performClick();
        // Date, time and both cities are set by now, so transport is the only field left keeping
        // the button disabled.
        assertFalse(add.isEnabled()); // no transport yet
        page.findViewById(R.id.rb_train).performClick();
        assertTrue(add.isEnabled());
        return page;
    }

    @Test
    public void aRouteIsKeptWithItsTransportAndCitiesAndTheSuccessPageOpens() throws Exception {
        FFAddRouteActivity page = fill();
        AddScheduleButton add = page.findViewById(R.id.btn_add_schedule);

        add.performClick();
        // Loading ends once the server has answered, so the table below already holds the new row.
        await(() -> !add.isLoading());
        JsonArray schedules = server.fan().table("schedules");
        // The newest row is at the end of the table.
        JsonObject kept = schedules.get(schedules.size() - 1).getAsJsonObject();
        assertEquals("1003", kept.get("starId").getAsString());
        // Routes are stored with type "1", as the busy-day test also checks.
        assertEquals("1", kept.get("type").getAsString());
        assertEquals("2", kept.get("transport").getAsString()); // train
        // 8 * 3600 + 10 * 60 = 29,400 seconds, the 08:10 picked on the wheels, added to the day's
        // stamp.
        assertEquals(String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 12, 3)) + 8 * 3600 + 10 * 60),
                kept.get("dateTime").getAsString());
        JsonObject from = kept.getAsJsonObject("city");
        JsonObject toCity = kept.getAsJsonObject("toCity");
        // The page shows the city as country-state-city joined by hyphens; the server stores the
        // three parts separately.
        assertEquals(((TextView) page.findViewById(R.id.tv_city)).getText().toString(),
                from.get("country").getAsString() + "-" + from.get("state").getAsString() + "-" + from.get("city").getAsString());
        assertEquals(((TextView) page.findViewById(R.id.tv_to_city)).getText().toString(),
                toCity.get("country").getAsString() + "-" + toCity.get("state").getAsString() + "-" + toCity.get("city").getAsString());

        // Advances the paused main looper past the animation; the success page starts only after
        // it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the button's thank-you animation
        Intent success = next(page);
        assertEquals(FFAddRouteSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(kept.get("id").getAsString(), success.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        // After handing over the id, the route page finishes itself.
        assertTrue(page.isFinishing());
    }

    /**
     * A fan station edits a route from its detail page (which shows the route's cities and transport): the
     * route page opens filled in, the new transport is saved on the same schedule and the success page opens.
     */
    @Test
    public void aRouteEditedFromItsDetailKeepsItsIdAndTakesTheNewTransport() throws Exception {
        UserInfoGetter.getInstance().setStarId("1003");
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-route-edit");
        UserInfoGetter.getInstance().setFansStation(true);
        // Records the current input-box setting as "1" or "0" so the last line of the test can
        // restore it after forcing it on.
        String posting = com.iqiyi.mall.common.config.AppConfig.getInstance().isInputBoxEnable() ? "1" : "0";
        com.iqiyi.mall.common.config.AppConfig.getInstance().setInputBoxEnable("1");
        com.iqiyi.mall.fanfan.beans.AddScheduleReq req = new com.iqiyi.mall.fanfan.beans.AddScheduleReq();
        req.starId = "1003";
        req.type = "1";
        req.transport = "2";
        req.dateTime = String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 12, 3)) + 8 * 3600 + 10 * 60);
        // Cities go in as "country:…,state:…,city:…" strings; the detail page shows only the city
        // part.
        req.city = "country:中国,state:四川,city:成都";
        req.toCity = "country:中国,state:上海,city:上海";
        String[] id = {addedSchedule(req).scheduleId};

        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", id[0]);
        ActivityController<FFScheduleDetailActivity> detail = Robolectric.buildActivity(FFScheduleDetailActivity.class,
                new Intent().putExtra("param", param)).setup();
        android.view.View content = detail.get().findViewById(R.id.fl_content);
        // The info block becomes visible once the schedule has loaded from the server.
        await(() -> content.findViewById(R.id.ll_schedule_info).getVisibility() == android.view.View.VISIBLE);
        assertEquals("成都", ((TextView) content.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("上海", ((TextView) content.findViewById(R.id.tv_to_city)).getText().toString());
        assertTrue(((TextView) content.findViewById(R.id.tv_transport)).getText().length() > 0); // the train's name
        content.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_sg).performClick();
        Intent edit = next(detail.get());
        assertEquals(FFAddRouteActivity.class.getName(), edit.getComponent().getClassName());
        // The detail page is done with once its edit intent is captured.
        detail.destroy();

        controller = Robolectric.buildActivity(FFAddRouteActivity.class, edit).setup();
        FFAddRouteActivity page = controller.get();
        // In edit mode every field is filled from the stored schedule: the zero-padded day, 08:10,
        // and the from-city in its hyphen-joined form.
        assertEquals("2026-12-03", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("08:10", ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("中国-四川-成都", ((TextView) page.findViewById(R.id.tv_city)).getText().toString());
        assertTrue(((android.widget.RadioButton) page.findViewById(R.id.rb_train)).isChecked());
        page.findViewById(R.id.rb_plane).performClick();
        AddScheduleButton save = page.findViewById(R.id.btn_add_schedule);
        save.performClick();
        await(() -> !save.isLoading());
        // Looked up by id rather than by position, since an edit updates the existing row instead
        // of appending one.
        JsonObject kept = null;
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            if (id[0].equals(e.getAsJsonObject().get("id").getAsString())) {
                kept = e.getAsJsonObject();
            }
        }
        assertEquals("1", kept.get("transport").getAsString()); // the plane, where it was the train
        // The time is unchanged; only the transport was edited.
        assertEquals(req.dateTime, kept.get("dateTime").getAsString());
        assertEquals("成都", kept.getAsJsonObject("city").get("city").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent success = next(page);
        assertEquals(FFAddRouteSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(id[0], success.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        com.iqiyi.mall.common.config.AppConfig.getInstance().setInputBoxEnable(posting);
    }

    /** On a day the star already has a schedule, the first tap lists it and saves nothing; the confirming tap saves. */
    @Test
    public void aRouteOnABusyDayIsSavedOnTheConfirmingTap() throws Exception {
        com.iqiyi.mall.fanfan.beans.AddScheduleReq req = new com.iqiyi.mall.fanfan.beans.AddScheduleReq();
        req.starId = "1003";
        req.type = "2";
        req.name = "Live show";
        // A named event at 20:00 on the same day (20 * 3600 = 72,000 seconds past the day's stamp)
        // gives the route a clash.
        req.dateTime = String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 12, 3)) + 20 * 3600);
        String[] id = {addedSchedule(req).scheduleId};
        // Counted after the event is added, so any growth past this is the route itself.
        int before = server.fan().table("schedules").size();

        FFAddRouteActivity page = fill();
        AddScheduleButton add = page.findViewById(R.id.btn_add_schedule);
        add.performClick();
        TextView clash = page.findViewById(R.id.tv_conflict);
        await(() -> clash.getText().length() > 0);
        android.view.ViewGroup listed = page.findViewById(R.id.ll_conflicts);
        // Each conflict row shows the event's time followed directly by its name.
        assertEquals("20:00Live show", ((TextView) listed.getChildAt(0)).getText().toString());
        assertEquals(page.getString(R.string.continue_to_submit), add.getText());
        // The first tap only lists the clash; the table size is unchanged.
        assertEquals(before, server.fan().table("schedules").size());

        add.performClick(); // go ahead all the same
        await(() -> server.fan().table("schedules").size() > before);
        await(() -> !add.isLoading()); // the app has the server's answer before its finish animation runs
        // The row at index before is the first one appended after the count was taken, which is
        // the route.
        assertEquals("1", server.fan().table("schedules").get(before).getAsJsonObject().get("type").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(FFAddRouteSuccessActivity.class.getName(), next(page).getComponent().getClassName());
    }
}
