package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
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
 * Job: add a schedule by time. The "+" chooser hands its day to the add-time page; the theme, date
 * (calendar), time (wheels) and city (wheels) are filled in, the server keeps the schedule at that
 * time and the success page opens on it. The same time again is a clash: the page lists it and
 * keeps its submit off.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAddTimeActivityTest extends FanApiTestBase {

    private ActivityController<FFAddTimeActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        UserInfoGetter.getInstance().clear();
        JsonArray schedules = server.fan().table("schedules"); // other tests count the server's schedules
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if ("1002".equals(schedules.get(i).getAsJsonObject().get("starId").getAsString())) {
                schedules.remove(i);
            }
        }
    }

    /** The next page the given one starts (the router hands it over from its own thread). */
    private static Intent next(android.app.Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the add-time page from the chooser and fills the form (19:30 or the picker's default time on the given day, the first city). */
    private FFAddTimeActivity fill(String day, boolean timeLeftAtDefault) throws InterruptedException {
        Bundle param = new Bundle();
        param.putString("KEY_DATE", day);
        FFAddRouteOrTimeActivity chooser = Robolectric.buildActivity(FFAddRouteOrTimeActivity.class,
                new Intent().putExtra("param", param)).setup().get();
        chooser.findViewById(R.id.tv_add_time).performClick();
        assertTrue(chooser.isFinishing());
        Intent addTime = next(chooser);
        assertEquals(FFAddTimeActivity.class.getName(), addTime.getComponent().getClassName());
        controller = Robolectric.buildActivity(FFAddTimeActivity.class, addTime).setup();
        FFAddTimeActivity page = controller.get();

        ((EditText) page.findViewById(R.id.et_input_theme)).setText("签售会");
        page.findViewById(R.id.tv_date).performClick(); // the calendar opens on the chooser's day
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_finish).performClick();
        page.findViewById(R.id.tv_time).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        if (!timeLeftAtDefault) {
            ((WheelPicker) wheels.findViewById(R.id.hour_picker)).setSelectedItemPosition(20); // 19
            ((WheelPicker) wheels.findViewById(R.id.minute_picker)).setSelectedItemPosition(7); // 30
        }
        wheels.findViewById(R.id.ll_finish).performClick();
        page.findViewById(R.id.tv_city).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_finish).performClick();
        return page;
    }

    @Test
    public void aScheduleAddedByTimeIsKeptAndTheSuccessPageOpens() throws Exception {
        UserInfoGetter.getInstance().setStarId("1002");
        String day = CalendarUtil.getTimeStamp(2026, 12, 10);
        FFAddTimeActivity page = fill(day, false);
        assertEquals("2026-12-10", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(page.findViewById(R.id.btn_add_schedule).isEnabled());

        AddScheduleButton add = page.findViewById(R.id.btn_add_schedule);
        add.performClick();
        assertTrue(add.isLoading());
        await(() -> !add.isLoading()); // the server's answer has come back
        JsonArray schedules = server.fan().table("schedules");
        JsonObject kept = schedules.get(schedules.size() - 1).getAsJsonObject();
        assertEquals("签售会", kept.get("name").getAsString());
        assertEquals(String.valueOf(Long.parseLong(day) + 19 * 3600 + 30 * 60), kept.get("dateTime").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the button's thank-you animation
        Intent success = next(page);
        assertEquals(FFAddRouteSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(kept.get("id").getAsString(), success.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        assertEquals("签售会", success.getBundleExtra("param").getString("key_subject_name"));
        controller.destroy();

        // the same time again: the clash is listed and the form can't be sent
        FFAddTimeActivity again = fill(day, false);
        again.findViewById(R.id.btn_add_schedule).performClick();
        TextView clash = again.findViewById(R.id.tv_conflict);
        await(() -> clash.getText().length() > 0);
        assertEquals(1, ((android.view.ViewGroup) again.findViewById(R.id.ll_conflicts)).getChildCount());
        assertEquals(false, again.findViewById(R.id.btn_add_schedule).isEnabled());
        assertEquals(1, countOf("1002"));
    }

    @Test
    public void aScheduleLeftAtThePickersDefaultTimeIsKeptForItsDay() throws Exception {
        UserInfoGetter.getInstance().setStarId("1002");
        String day = CalendarUtil.getTimeStamp(2026, 12, 15);
        FFAddTimeActivity page = fill(day, true);
        assertEquals(page.getString(R.string.none), ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
        AddScheduleButton add = page.findViewById(R.id.btn_add_schedule);
        add.performClick();
        await(() -> !add.isLoading());
        JsonArray schedules = server.fan().table("schedules");
        JsonObject kept = schedules.get(schedules.size() - 1).getAsJsonObject();
        assertEquals("签售会", kept.get("name").getAsString());
        assertEquals(day, kept.get("date").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(kept.get("id").getAsString(), next(page).getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
    }

    private static int countOf(String starId) {
        int n = 0;
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            if (starId.equals(e.getAsJsonObject().get("starId").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** The empty theme and address boxes say what goes in them, and a finger's tap on one puts the typing there. */
    @Test
    public void theThemeAndAddressBoxesShowTheirHints() {
        Bundle param = new Bundle();
        param.putString("KEY_DATE", "2026-12-12");
        controller = Robolectric.buildActivity(FFAddTimeActivity.class, new Intent().putExtra("param", param)).setup();
        FFAddTimeActivity page = controller.get();
        android.view.View root = page.getWindow().getDecorView();
        shown(root, ""); // lays the page out
        for (int[] box : new int[][]{{R.id.et_input_theme, R.string.fan3_theme_hint}, {R.id.et_input_address, R.string.fan3_address_hint}}) {
            EditText input = page.findViewById(box[0]);
            assertEquals(page.getString(box[1]), input.getHint().toString());
            assertTrue(input.isShown() && input.getWidth() > 0 && input.getHeight() > 0);
            launcher.Launch.tap(input);
            assertTrue(input.hasFocus());
        }
    }
}
