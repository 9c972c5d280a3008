/*
 * Robolectric tests of the calendar drawer on the main page's star tab, run against the base
 * class's server. Each test creates schedules for star 1002 through addedSchedule. It signs in
 * with its own cookie, follows the star, joins its fans group and sets 1002 current. It then
 * builds FFMainActivity and polls the view tree: texts() flattens the summary's TextViews,
 * timeline() finds the timeline tab's view, and next() scans started intents for one class. The
 * @After hook destroys the activity, clears user info and deletes star 1002's schedules from the
 * shared "schedules" table.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.haibin.calendarview.CalendarView;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFAddRouteOrTimeActivity;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFScheduleDetailActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * Job: the calendar drawer of the star's tab. It opens on today with the star's schedules of the day
 * (a row opens the schedule's detail); a day without schedules says so; "add" hands the chosen day to
 * the add-schedule chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDrawerTest extends FanApiTestBase {

    /**
     * Each test must assign this before close() runs, because close() uses it without a null
     * check.
     */
    private ActivityController<FFMainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
        JsonArray schedules = server.fan().table("schedules"); // other tests count the server's schedules
        // The loop walks backwards, so removing entry i never shifts an entry that has not been
        // checked yet.
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if ("1002".equals(schedules.get(i).getAsJsonObject().get("starId").getAsString())) {
                schedules.remove(i);
            }
        }
    }

    /**
     * Each poll drains every started intent and keeps the last one aimed at `target`; intents for
     * other classes are dropped.
     */
    private static Intent next(android.app.Activity from, Class<?> target) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Unlike the manager test's followed(), this helper idles the main looper itself for up to 5
     * s, so it can run inside an await condition. It is true only when the first listed star is
     * `starId`, and false on a failed or timed-out load.
     */
    private static boolean follows(String starId) {
        StarListResp[] got = {null};
        new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp list) {
                got[0] = list;
            }

            @Override
            public void returnFollowStarListFailed(String msg) {
                got[0] = new StarListResp();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return got[0] != null && got[0].starList != null && !got[0].starList.isEmpty() && starId.equals(got[0].starList.get(0).starId);
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by '|'. For example, a
     * row with a time and a name gives "20:00|Birthday live|"; views with no text add nothing.
     */
    private static String texts(ViewGroup group) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                all.append(((TextView) child).getText()).append('|');
            } else if (child instanceof ViewGroup) {
                all.append(texts((ViewGroup) child));
            }
        }
        return all.toString();
    }

    @Test
    public void todaysSchedulesAreSummedUpAnEmptyDaySaysSoAndAddTakesTheDay() throws Exception {
        // Holds year, month from 1 to 12, and day.
        int[] today = CalendarUtil.getCurrentYearMonthDay();
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1002";
        req.type = "2";
        req.name = "Birthday live";
        req.date = CalendarUtil.getTimeStamp(today[0], today[1], today[2]);
        // The date stamp is in seconds, so adding 20 × 3600 places the event at 20:00 that day;
        // this is the "20:00" the summary must show.
        req.dateTime = String.valueOf(Long.parseLong(req.date) + 20 * 3600);
        AddScheduleRsp added = addedSchedule(req);

        UserInfoGetter.getInstance().setUserAuthCookie("cookie-calendar"); // a user of their own, who follows the star
        SearchPresenter.followStar("1002");
        await(() -> follows("1002"));
        joinedFansGroup("1002", "q1", "optionC"); // and has joined the star's fans group (its quiz answered right)
        UserInfoGetter.getInstance().setStarId("1002");
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        FFMainActivity main = controller.get();
        ViewGroup summary = main.findViewById(R.id.ll_schedule_summary);
        // The summary view is null-checked in case the drawer's layout is not inflated yet.
        await(() -> summary != null && texts(summary).contains("Birthday live"));
        // Exactly one row is shown, with its time and then its name.
        assertEquals("20:00|Birthday live|", texts(summary));

        summary.getChildAt(0).performClick();
        Intent detail = next(main, FFScheduleDetailActivity.class);
        assertNotNull(detail);
        // The detail page receives the id of the schedule created above.
        assertEquals(added.scheduleId, detail.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));

        // the first of the month before has nothing
        int year = today[1] == 1 ? today[0] - 1 : today[0];
        // January wraps to December of the year before; for example, month 5 gives month 4 of the
        // same year.
        int month = today[1] == 1 ? 12 : today[1] - 1;
        ((CalendarView) main.findViewById(R.id.calendarView)).scrollToCalendar(year, month, 1, false);
        // The empty day shows one text view, so texts() returns the string plus one separator.
        String none = main.getString(R.string.no_schedule) + "|";
        await(() -> none.equals(texts(summary)));
        assertEquals(none, texts(summary));

        await(() -> UserInfoGetter.getInstance().isFansCertified()); // the star page has this fan's standing
        main.findViewById(R.id.tv_add_schedule).performClick();
        Intent add = next(main, FFAddRouteOrTimeActivity.class);
        assertNotNull(add);
        // KEY_DATE is the stamp of the day the calendar was scrolled to, not today.
        assertEquals(CalendarUtil.getTimeStamp(year, month, 1), add.getBundleExtra("param").getString("KEY_DATE"));
    }

    /** The timeline page of the star's tab, laid out. */
    private static View timeline(FFMainActivity main) {
        // The decor view is laid out first, so the fragments have built their views before they
        // are searched.
        shown(main.getWindow().getDecorView(), "");
        // Returns null until the star home fragment and its child tagged "TAB_TIMELINE" both
        // exist, so callers poll it.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.iqiyi.mall.fanfan.ui.fragment.StarHomeFragment) {
                androidx.fragment.app.Fragment t = f.getChildFragmentManager().findFragmentByTag("TAB_TIMELINE");
                return t == null ? null : t.getView();
            }
        }
        return null;
    }

    @Test
    public void seeingADaysSchedulesTurnsTheTimelineToThatDay() throws Exception {
        int[] today = CalendarUtil.getCurrentYearMonthDay();
        int year = today[1] <= 3 ? today[0] - 1 : today[0];
        // Three months back wraps across the year when needed; for example, month 2 gives month 11
        // of the year before.
        int month = today[1] <= 3 ? today[1] + 9 : today[1] - 3; // three months back: not on today's page
        // One schedule today and one on the first of that earlier month, so the two never share a
        // timeline page.
        String[][] plans = {{"Birthday live", CalendarUtil.getTimeStamp(today[0], today[1], today[2])},
                {"Fan meeting", CalendarUtil.getTimeStamp(year, month, 1)}};
        for (String[] plan : plans) {
            AddScheduleReq req = new AddScheduleReq();
            req.starId = "1002";
            req.type = "2";
            req.name = plan[0];
            req.date = plan[1];
            req.dateTime = String.valueOf(Long.parseLong(req.date) + 20 * 3600);
            AddScheduleRsp added = addedSchedule(req);
        }
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-calendar-day"); // a fan of the star of their own
        SearchPresenter.followStar("1002");
        await(() -> follows("1002"));
        joinedFansGroup("1002", "q1", "optionC");
        UserInfoGetter.getInstance().setStarId("1002");
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        FFMainActivity main = controller.get();
        await(() -> timeline(main) != null && find(timeline(main), "Birthday live") != null); // today's page
        // The earlier month's schedule is not on today's page.
        assertNull(find(timeline(main), "Fan meeting"));

        ((CalendarView) main.findViewById(R.id.calendarView)).scrollToCalendar(year, month, 1, false);
        ViewGroup summary = main.findViewById(R.id.ll_schedule_summary);
        await(() -> texts(summary).contains("Fan meeting"));
        // The schedule-list link is expected to move the timeline to the day shown in the drawer.
        main.findViewById(R.id.tv_goto_schedule_list).performClick();
        await(() -> find(timeline(main), "Fan meeting") != null);
        // Today's schedule drops off once the timeline has turned to the earlier day.
        assertNull(find(timeline(main), "Birthday live"));
    }
}
