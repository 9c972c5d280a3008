package com.iqiyi.mall.fanfan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * daily tasks; a done task's tickets are received with a tap, and the tab reloads with the task
 * received and the tickets added.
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
        launcher.Launch.tap(row.findViewById(R.id.ll_order)); // a finger's tap on each entry
        android.content.Intent order = next(main, com.iqiyi.mall.common.base.FFH5PageActivity.class);
        assertEquals("https://mall.example/m/home/order.html", order.getBundleExtra("param").getString("url"));
        launcher.Launch.tap(row.findViewById(R.id.ll_coupon));
        assertEquals(com.iqiyi.mall.common.rn.RNConfig.CouponSelectView, next(main, com.iqiyi.iqmall.reactnative.MallReactNativeActivity.class).getStringExtra("key_pageName"));
        launcher.Launch.tap(row.findViewById(R.id.ll_address_mgr));
        assertEquals(com.iqiyi.mall.common.rn.RNConfig.AddressList, next(main, com.iqiyi.iqmall.reactnative.MallReactNativeActivity.class).getStringExtra("key_pageName"));

        View title = ((View) row.getParent().getParent()).findViewById(R.id.gtv_title); // the Mine tab's
        title.findViewById(R.id.iv_right_btn1).performClick();
        assertNotNull(next(main, com.iqiyi.mall.fanfan.ui.activity.mine.FFMessageCenterActivity.class));
        title.findViewById(R.id.iv_right_btn2).performClick();
        assertNotNull(next(main, com.iqiyi.mall.fanfan.ui.activity.mine.FFSettingActivity.class));
    }

    /**
     * The certification row's fan-station entry, tapped, opens the application's explanation that the server names
     * (a 110 target; the shared seed's status carries none, so this test's server holds one).
     */
    @Test
    public void theFanStationEntryOpensTheApplicationTheServerNames() throws Exception {
        com.google.gson.JsonObject seed;
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get("stubs/server/seed.json"))) {
            seed = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        String rules = "https://mall.example/fansstation/rules.html";
        seed.getAsJsonObject("mine").add("authStatus", com.google.gson.JsonParser.parseString(
                "{status:'0',target:{bizId:'110',bizParams:{title:'粉丝站认证',url:'" + rules + "'}}}"));
        server.StandInServer own = new server.StandInServer(new java.io.StringReader(seed.toString())).start(0);
        try {
            System.setProperty("api.base.url", "http://127.0.0.1:" + own.port() + "/");
            dropApiClients();
            UserInfoGetter.getInstance().setUserAuthCookie("cookie-mine-station");
            controller = Robolectric.buildActivity(FFMainActivity.class).setup();
            FFMainActivity main = controller.get();
            ViewGroup bar = main.findViewById(R.id.ll_bottom_bar);
            launcher.Launch.tap(bar.getChildAt(2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            View root = main.getWindow().getDecorView();
            String label = main.getString(R.string.fans_manager_auth);
            await(() -> shownOnTallPage(root, label));

            launcher.Launch.tap(root.findViewById(R.id.ll_fansstation_unauth));
            android.content.Intent explain = next(main, com.iqiyi.mall.fanfan.ui.activity.authgroup.FFAuthExplainActivity.class);
            assertEquals(rules, explain.getBundleExtra("param").getString("url"));
        } finally {
            own.stop();
        }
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
