package com.iqiyi.mall.fanfan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.ui.activity.FFTimelineGuideActivity;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFBrowseContentActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job: the star timeline. The star's tab lists the schedules the server holds for it, each
 * card with its name and time (the first time, with the timeline guide over it); a tap on a card's
 * cover opens the content viewer of that schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> controller;

    @After
    public void closeMainPage() { // the page observes the app's notifications until it is destroyed
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
        com.google.gson.JsonArray schedules = server.fan().table("schedules"); // other tests count the server's schedules
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if ("1003".equals(schedules.get(i).getAsJsonObject().get("starId").getAsString())) {
                schedules.remove(i);
            }
        }
    }

    /** The signed-in user's followed stars, as the server holds them. */
    private static List<StarInfo> followed() throws InterruptedException {
        AtomicReference<StarListResp> got = new AtomicReference<>();
        new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp list) {
                got.set(list);
            }

            @Override
            public void returnFollowStarListFailed(String msg) {
                got.set(new StarListResp());
            }
        });
        await(() -> got.get() != null);
        return got.get().starList == null ? new ArrayList<>() : got.get().starList;
    }

    /** Star 1003's concert schedule of the given name, on 2026-12-01 at the given hour, in Chengdu. */
    private static AddScheduleReq schedule(String name, int hour) {
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1003";
        req.type = "2";
        req.name = name;
        req.date = String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 12, 1)) + hour * 3600);
        req.dateTime = req.date;
        req.location = "Chengdu";
        return req;
    }

    /** Adds the star's schedule, follows the star as a user of its own and opens its tab; the schedule's card. */
    private View openTimeline(AtomicReference<AddScheduleRsp> added) throws Exception {
        added.set(addedSchedule(schedule("Music festival", 19)));

        UserInfoGetter.getInstance().setUserAuthCookie("cookie-timeline"); // a user of their own: the follow stays theirs
        SearchPresenter.followStar("1003");
        long end = System.currentTimeMillis() + 10000;
        while (followed().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        joinedFansGroup("1003", "q1", "optionB"); // a fan of the star: its quiz answered right
        UserInfoGetter.getInstance().setStarId("1003");
        AppPrefs.getInstance().remove("KEY_IS_OPEN_TIMELINE_FIRST_TIME"); // the app's first timeline
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        View[] name = new View[1];
        await(() -> (name[0] = shown(root, "Music festival")) != null);
        View card = name[0];
        while (card.findViewById(R.id.sdv_schedule_bg) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    public void theStarsSchedulesAreListedAndACardOpensItsContent() throws Exception {
        AtomicReference<AddScheduleRsp> added = new AtomicReference<>();
        View card = openTimeline(added);
        assertEquals("2026/12/01 19:00", ((TextView) card.findViewById(R.id.tv_schedule_time)).getText().toString());

        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = started(FFTimelineGuideActivity.class)) != null); // the first time a timeline shows
        assertEquals(FFTimelineGuideActivity.class.getName(), opened[0].getComponent().getClassName());

        card.findViewById(R.id.sdv_schedule_bg).performClick();
        await(() -> (opened[0] = started(FFBrowseContentActivity.class)) != null);
        assertEquals(FFBrowseContentActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(added.get().scheduleId, opened[0].getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
    }

    /** A finger pulls the list down: the schedule the server got since the tab opened is listed. */
    @Test
    public void aPullDownListsTheScheduleAddedSinceTheTabOpened() throws Exception {
        View list = openTimeline(new AtomicReference<>());
        AddScheduleReq req = schedule("Fan meeting", 20);
        addedSchedule(req);
        while (!(list instanceof com.iqiyi.mall.common.view.pull2refresh.XRefreshView)) {
            list = (View) list.getParent();
        }
        long t = android.os.SystemClock.uptimeMillis(); // a finger's pull down, at the list's top
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 540, 600, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 540, 900, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 540, 900, 0));
        View root = controller.get().getWindow().getDecorView();
        View[] name = new View[1];
        await(() -> (name[0] = shown(root, req.name)) != null);
        assertEquals(req.name, ((TextView) name[0]).getText().toString());
    }

    private static Intent started(Class<?> target) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Lays the window out (as a frame would), then looks for the text. */
    /** A card's menu reports the schedule (for a fan of the star), and the tab's "+" opens the add chooser. */
    @Test
    public void aCardsMenuReportsItsScheduleAndPlusOpensTheAddChooser() throws Exception {
        AtomicReference<AddScheduleRsp> added = new AtomicReference<>();
        View card = openTimeline(added);
        await(() -> UserInfoGetter.getInstance().isFansCertified()); // the star page has this fan's standing
        card.findViewById(R.id.iv_more).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty.class)) != null);
        assertEquals(added.get().scheduleId, opened[0].getBundleExtra("param").getString("relateid"));

        controller.get().findViewById(R.id.iv_add_schedule).performClick();
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.addschedule.FFAddRouteOrTimeActivity.class)) != null);
        assertEquals(com.iqiyi.mall.fanfan.ui.activity.addschedule.FFAddRouteOrTimeActivity.class.getName(), opened[0].getComponent().getClassName());
    }
}
