package com.iqiyi.mall.fanfan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job: the Mine tab. A signed-in user's tab shows the profile and fan tickets the server holds and the
 * daily tasks; once the user added a schedule, the add-a-schedule task's tickets are received with a tap,
 * and the tab reloads with the task received and the tickets added.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> controller;

    @After
    public void closeMainPage() { // the page observes the app's notifications until it is destroyed
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void aDoneTasksTicketsAreReceived() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-mine");
        com.iqiyi.mall.fanfan.beans.AddScheduleReq req = new com.iqiyi.mall.fanfan.beans.AddScheduleReq();
        req.starId = "1002";
        req.type = "2";
        req.name = "见面会";
        req.date = com.iqiyi.mall.common.util.CalendarUtil.getTimeStamp(2026, 10, 3);
        addedSchedule(req); // the day's task: add a schedule
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        FFMainActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.ll_bottom_bar);
        long t = SystemClock.uptimeMillis();
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap once no second one came

        View root = main.getWindow().getDecorView();
        await(() -> shownOnTallPage(root, "新粉丝") && shownOnTallPage(root, "加一条行程"));
        assertEquals("0", inRowOf(root, "新粉丝", R.id.tv_coin_num).getText().toString());
        TextView action = inRowOf(root, "加一条行程", R.id.tv_get);
        assertEquals(main.getString(R.string.receiving), action.getText().toString());

        action.performClick();
        await(() -> shownOnTallPage(root, "加一条行程") && main.getString(R.string.received).contentEquals(inRowOf(root, "加一条行程", R.id.tv_get).getText()));
        assertEquals(main.getString(R.string.received), inRowOf(root, "加一条行程", R.id.tv_get).getText().toString());
        assertEquals("5", inRowOf(root, "新粉丝", R.id.tv_coin_num).getText().toString());
    }

    /** The view of the given id in the list row that shows the text. */
    private static TextView inRowOf(View root, String text, int id) {
        View row = find(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Lays the window out (as a frame would, on a screen tall enough for the whole list), then looks for the text. */
    private static boolean shownOnTallPage(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return find(root, text) != null;
    }

    /** A finger's tap on the view of the tall page (a frame since may have laid the window out at its small default size, the rows below it out of reach). */
    private static void tapOnTallPage(View root, View view) {
        shownOnTallPage(root, "");
        launcher.Launch.tap(view);
    }

    /**
     * The order, coupon and address entries open the pages the server names (the order list's H5, the RN coupon and
     * address pages); the title's buttons open the message centre and the settings.
     */
    @Test
    public void theOrderCouponAndAddressEntriesOpenTheirPages() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-mine-entries");
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        FFMainActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.ll_bottom_bar);
        long t = SystemClock.uptimeMillis();
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View root = main.getWindow().getDecorView();
        await(() -> shownOnTallPage(root, "新粉丝"));

        View row = find(root, "新粉丝");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tapOnTallPage(root, row.findViewById(R.id.ll_order)); // a finger's tap on each entry
        android.content.Intent order = next(main, com.iqiyi.mall.common.base.FFH5PageActivity.class);
        assertEquals("https://mall.example/m/home/order.html", order.getBundleExtra("param").getString("url"));
        tapOnTallPage(root, row.findViewById(R.id.ll_coupon));
        assertEquals(com.iqiyi.mall.common.rn.RNConfig.CouponSelectView, next(main, com.iqiyi.iqmall.reactnative.MallReactNativeActivity.class).getStringExtra("key_pageName"));
        tapOnTallPage(root, row.findViewById(R.id.ll_address_mgr));
        assertEquals(com.iqiyi.mall.common.rn.RNConfig.AddressList, next(main, com.iqiyi.iqmall.reactnative.MallReactNativeActivity.class).getStringExtra("key_pageName"));

        View title = ((View) row.getParent().getParent()).findViewById(R.id.gtv_title); // the Mine tab's
        title.findViewById(R.id.iv_right_btn1).performClick();
        assertNotNull(next(main, com.iqiyi.mall.fanfan.ui.activity.mine.FFMessageCenterActivity.class));
        title.findViewById(R.id.iv_right_btn2).performClick();
        assertNotNull(next(main, com.iqiyi.mall.fanfan.ui.activity.mine.FFSettingActivity.class));
    }

    /** Signs the user in and opens the Mine tab (a single tap on the bottom bar's third entry) until it shows the profile. */
    private View mineOf(String cookie) throws InterruptedException {
        UserInfoGetter.getInstance().setUserAuthCookie(cookie);
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        ViewGroup bar = controller.get().findViewById(R.id.ll_bottom_bar);
        long t = SystemClock.uptimeMillis();
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View root = controller.get().getWindow().getDecorView();
        await(() -> shownOnTallPage(root, "新粉丝"));
        return root;
    }

    /**
     * A star whose fans group the fan joined and guards shows the days guarded, after the fan signed in again too (a
     * followed star whose group they didn't join is none of their idols); its card opens the fan's id card.
     */
    @Test
    public void aGuardedIdolShowsItsGuardDaysAndOpensTheIdCard() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie(signIn("13900000001", "Passw0rd1"));
        com.iqiyi.mall.fanfan.net.FFNetApi api = com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance().getApi(com.iqiyi.mall.fanfan.net.FFNetApi.class);
        api.followStar(new com.iqiyi.mall.fanfan.beans.StarSearchReq.FollowReq("1001")).execute();
        api.followStar(new com.iqiyi.mall.fanfan.beans.StarSearchReq.FollowReq("1002")).execute();
        joinedFansGroup("1002", "q1", "optionC");
        com.iqiyi.mall.fanfan.beans.StarReq star = new com.iqiyi.mall.fanfan.beans.StarReq();
        star.starId = "1002";
        com.iqiyi.mall.fanfan.beans.GuardStarResponse guard = api.guardStar(star).execute().body().getData();

        View root = mineOf(signIn("13900000001", "Passw0rd1")); // another session of the same account
        String days = controller.get().getString(R.string.guard_idol_time, guard.getGuardDays());
        await(() -> shownOnTallPage(root, "周一然") && days.contentEquals(inRowOf(root, "周一然", R.id.tv_guard_time).getText()));
        assertEquals(days, inRowOf(root, "周一然", R.id.tv_guard_time).getText().toString());
        assertNull(find(root, "林夏"));
        View row = find(root, "周一然");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tapOnTallPage(root, row.findViewById(R.id.iv_idol_card));
        android.content.Intent card = next(controller.get(), com.iqiyi.mall.fanfan.ui.activity.mine.FFIdCardActivity.class);
        assertEquals(guard.getIdCardNo(), ((com.iqiyi.mall.fanfan.beans.MineBean.IdCard) card.getBundleExtra("param")
                .getSerializable("KEY_ID_CARD")).IdCardNo);
    }

    /** The fan-station application entry, tapped, opens the application page the server names. */
    @Test
    public void theApplicationEntriesOpenTheirPage() throws Exception {
        View root = mineOf("cookie-mine-apply");
        tapOnTallPage(root, applicationEntries(root).findViewById(R.id.ll_fansstation_unauth));
        assertNotNull(next(controller.get(), com.iqiyi.mall.fanfan.ui.activity.authgroup.FFAuthExplainActivity.class));
    }

    /** A seeded fan station's entry is its station (我的粉丝站), which turns main to the star's timeline tab. */
    @Test
    public void aFanStationsEntryOpensItsStation() throws Exception {
        String cookie = signIn("13900000004", "Station123");
        UserInfoGetter.getInstance().setUserAuthCookie(cookie);
        com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance().getApi(com.iqiyi.mall.fanfan.net.FFNetApi.class)
                .followStar(new com.iqiyi.mall.fanfan.beans.StarSearchReq.FollowReq("1001")).execute(); // its star
        View root = mineOf(cookie);
        View mine = (View) applicationEntries(root).getParent();
        tapOnTallPage(root, applicationEntries(root).findViewById(R.id.ll_fansstation_auth));
        await(() -> !mine.isShown());
        assertEquals(1, ((com.iqiyi.mall.fanfan.ui.customviews.BottomTabLayout) controller.get().findViewById(R.id.ll_bottom_bar)).getCurrentSelectIndex());
    }

    /** An invited designer's entry (设计师粉丝站认证) opens the designer application. */
    @Test
    public void anInvitedDesignersEntryOpensTheDesignerApplication() throws Exception {
        View root = mineOf(signIn("13900000005", "Designer123"));
        tapOnTallPage(root, applicationEntries(root).findViewById(R.id.ll_fansstation_unauth_2));
        assertNotNull(next(controller.get(), com.iqiyi.mall.fanfan.ui.activity.authgroup.FFDesigerAuthExplainActivity.class));
    }

    /** Once the fan applied for a fan station, the entry tells the application is under review, with its number. */
    @Test
    public void anApplicationUnderReviewShowsItsNumber() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-mine-applied");
        com.iqiyi.mall.fanfan.beans.AuthFansGroupReq application = new com.iqiyi.mall.fanfan.beans.AuthFansGroupReq();
        application.name = "夏天站";
        String groupId = com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance().getApi(com.iqiyi.mall.fanfan.net.FFNetApi.class)
                .authFansGroup(application).execute().body().getData().groupId;
        View root = mineOf("cookie-mine-applied");
        tapOnTallPage(root, applicationEntries(root).findViewById(R.id.ll_fansstation_unauth));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, controller.get().getString(R.string.fans_group_authing_tip, groupId)));
    }

    /** The row of the application entries (fan station, designer). */
    private static View applicationEntries(View root) {
        View row = find(root, "新粉丝");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row.getParent();
        View entries = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof com.iqiyi.mall.fanfan.ui.adapter.mine.AuthStatusViewHolder) {
                entries = list.getChildAt(i);
            }
        }
        return entries;
    }

    /** The next page of the given kind that the main page starts (the router hands it over from its thread). */
    private static android.content.Intent next(FFMainActivity from, Class<?> target) throws InterruptedException {
        android.content.Intent[] started = new android.content.Intent[1];
        await(() -> {
            for (android.content.Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }
}
