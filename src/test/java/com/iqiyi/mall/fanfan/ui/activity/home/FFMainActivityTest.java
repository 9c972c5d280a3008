package com.iqiyi.mall.fanfan.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.IPPools.IPPoolActivity;
import com.iqiyi.mall.fanfan.ui.fragment.MainTabFragment;
import com.iqiyi.mall.fanfan.ui.fragment.MineFragment;
import com.iqiyi.mall.fanfan.ui.fragment.StarHomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * Job 4, the main shell: with a followed star it opens on the star's tab, and a tap on each other tab
 * of the bottom bar shows that tab's page; a ?target= deep link is handed to the target parser, which opens
 * the page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class FFMainActivityTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> controller;

    @After
    public void closeMainPage() { // the page observes the app's notifications until it is destroyed
        controller.pause().stop().destroy();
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
