package com.iqiyi.mall.fanfan.ui.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.UnfollowStarResp;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.ui.customviews.BottomTabLayout;
import com.iqiyi.mall.fanfan.ui.activity.IPPools.IPPoolActivity;
import com.iqiyi.mall.fanfan.ui.fragment.MainTabFragment;
import com.iqiyi.mall.fanfan.ui.fragment.MineFragment;
import com.iqiyi.mall.fanfan.ui.fragment.StarHomeFragment;

import org.junit.After;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The main shell: with a followed star it opens on the star's tab, and a tap on each other tab
 * of the bottom bar shows that tab's page; a newer release on the update server shows the update dialog, whose 立即更新 downloads it; a
 * second tap on the star tab while signed out opens the lite login; a ?target= deep link is handed to the
 * target parser, which opens the page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class FFMainActivityTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> controller;

    @After
    public void closeMainPage() { // the page observes the app's notifications until it is destroyed
        if (controller != null) controller.pause().stop().destroy();
        UserInfoGetter.getInstance().setStarId(null);
    }

    private static Fragment shown(FFMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap once no second one came
    }

    @Test
    public void eachTabOfTheBottomBarShowsItsPage() {
        UserInfoGetter.getInstance().setStarId("1001");
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        FFMainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof StarHomeFragment);

        ViewGroup bar = main.findViewById(R.id.ll_bottom_bar);
        tap(bar.getChildAt(0));
        assertTrue(shown(main) instanceof MainTabFragment);
        tap(bar.getChildAt(2));
        assertTrue(shown(main) instanceof MineFragment);
        // the tabs set again while Mine is shown: Mine keeps its selected icon
        BottomTabLayout tabs = (BottomTabLayout) bar;
        tabs.initData(java.util.Arrays.asList(tabs.getTabItem(0), tabs.getTabItem(1), tabs.getTabItem(2)));
        assertTrue(String.valueOf(((SimpleDraweeView) bar.getChildAt(2).findViewById(R.id.sdv_ico)).getController())
                .contains("/" + tabs.getTabItem(2).selectedIconRes));
    }

    /**
     * By the launcher, by taps: main's sign-in popup (the sign-in SDK as the app's start sets it up) closed, the dialog of
     * the newer release under it; 立即更新, 允许 (storage): the release's apk downloads to the phone's storage.
     */
    @Test
    public void aNewerReleaseOnTheServerShowsTheUpdateDialog() throws Exception {
        byte[] apk = ("fanfan 9.1.0 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        server.publish("9.1.0", "bug fixes", apk);
        try {
            signInSdkAsTheAppStarts(); // main's sign-in popup shows over the dialog
            launcher.Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFMainActivity.class).toUri(Intent.URI_INTENT_SCHEME), 3,
                    "click:tv_cancel", "clicktext:立即更新", "clicktext:允许", "wait:3");
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "fanfan-9.1.0.apk").toPath()));
        } finally {
            server.publish("1.0.0", "", null);
        }
    }

    /** A release whose apk the server doesn't give: the download's error shows (it answers on the main thread). */
    @Test
    public void aReleaseThatFailsToDownloadSaysWhy() throws Exception {
        server.publish("9.2.0", "", null);
        try {
            signInSdkAsTheAppStarts();
            launcher.Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFMainActivity.class).toUri(Intent.URI_INTENT_SCHEME), 3,
                    "click:tv_cancel", "clicktext:立即更新", "clicktext:允许", "wait:3");
            assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        } finally {
            server.publish("1.0.0", "", null);
        }
    }

    @Test
    public void tappingTheStarTabAgainSignedOutOpensTheLiteLogin() throws Exception {
        follow("1001"); // main's sign-in asks the server for this device's star
        try {
            UserInfoGetter.getInstance().setStarId("1001");
            controller = Robolectric.buildActivity(FFMainActivity.class).setup();
            FFMainActivity main = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            tap(((ViewGroup) main.findViewById(R.id.ll_bottom_bar)).getChildAt(1)); // the star tab, already shown
            boolean[] login = new boolean[1];
            await(() -> {
                Intent next;
                while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                    login[0] |= next.getComponent().getClassName().equals(LiteAccountActivity.class.getName());
                }
                return login[0];
            });
            assertTrue(login[0]);
        } finally {
            StarReq req = new StarReq();
            req.starId = "1001";
            boolean[] done = new boolean[1];
            new StarMgrPresenter().unfollowStar(req, new StarMgrPresenter.UnfollowStarListener() {
                @Override
                public void returnUnfollowStarSuccess(UnfollowStarResp rsp) {
                    done[0] = true;
                }

                @Override
                public void returnUnfollowStarFailed(String msg) {
                    done[0] = true;
                }
            });
            await(() -> done[0]);
        }
    }

    /** Follows the star as the star search does, until the server's follow list holds it. */
    private static void follow(String starId) throws Exception {
        SearchPresenter.followStar(starId);
        boolean[] held = new boolean[1];
        for (int i = 0; i < 20 && !held[0]; i++) {
            boolean[] answered = new boolean[1];
            new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
                @Override
                public void returnFollowStarListSuccess(StarListResp list) {
                    answered[0] = true;
                    held[0] = list.starList.stream().anyMatch(star -> starId.equals(star.starId));
                }

                @Override
                public void returnFollowStarListFailed(String msg) {
                    answered[0] = true;
                }
            });
            await(() -> answered[0]);
        }
        assertTrue(held[0]);
    }

    @Test
    public void deepLinkTargetOpensItsPage() throws Exception {
        String target = "{\"bizId\":\"106\",\"bizParams\":{\"cardId\":\"card-1\"}}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imall://app.example/fanfan?target=" + URLEncoder.encode(target, "utf-8")));
        controller = Robolectric.buildActivity(FFMainActivity.class, link).setup();
        FFMainActivity main = controller.get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(IPPoolActivity.class.getName()));
        assertEquals(IPPoolActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("card-1", next[0].getBundleExtra("param").getString("KEY_CARD_ID"));
    }
}
