/*
 * Drives the settings, about and timeline guide pages under Robolectric. Every activity built
 * through open is kept in a list, so the teardown can destroy each one and clear the stored user.
 * Pages reached by a click or a route are found with nextStarted, which idles the main looper and
 * polls the opener's started intents, since routing can finish after the click returns. The guide
 * test clicks the guide's background and checks which tip is visible after each step.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.FFTimelineGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: about pages and the timeline guide. The settings' about row opens the app's about page with
 * its version; the mine page's about-FanPiao page closes by its close icon; the timeline guide steps
 * through its three tips on taps and then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAboutActivityTest extends FanApiTestBase {
    /**
     * Each controller that open builds is collected here so no activity outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        // User info is a shared singleton, so it is cleared along with the pages.
        for (ActivityController<?> c : opened) c.destroy();
        UserInfoGetter.getInstance().clear();
    }

    /**
     * A null intent is allowed; setup runs the activity through to resumed before it is returned.
     */
    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Up to 500 tries with a 20 ms sleep after each miss, about ten seconds in all; it returns
     * null if nothing started, which would make callers fail on getComponent.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void theAboutPagesShowTheVersionAndClose() throws Exception {
        // An auth cookie is stored before the settings page opens.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-about");
        FFSettingActivity settings = open(FFSettingActivity.class, null);
        settings.findViewById(R.id.item_about_app).performClick();
        Intent about = nextStarted(settings);
        assertEquals(FFAboutActivity.class.getName(), about.getComponent().getClassName());
        TextView version = open(FFAboutActivity.class, about).findViewById(R.id.tv_app_version);
        // The expected text formats the app_version_code string with "2.2.4", so this breaks
        // whenever the app's version name changes.
        assertEquals(settings.getString(R.string.app_version_code, "2.2.4"), version.getText().toString());

        // The FanPiao page is opened by its route from the settings page, so its intent is
        // recorded on that page's shadow.
        ActivityRouter.launchActivity(settings, "/app/ACTIVITY_ABOUT_FANPIAO");
        Intent fanPiao = nextStarted(settings);
        FFAboutFanPiaoActivity page = open(FFAboutFanPiaoActivity.class, fanPiao);
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theTimelineGuideStepsThroughItsTipsThenCloses() {
        FFTimelineGuideActivity guide = open(FFTimelineGuideActivity.class, null);
        // The tips share one parent view, and clicks on it advance the guide.
        View root = (View) guide.findViewById(R.id.rl_tips_1).getParent();  // the guide's background
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_tips_1).getVisibility());
        root.performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.rl_tips_1).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_tips_2).getVisibility());
        root.performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_tips_3).getVisibility());
        // Showing the third tip keeps the guide open; only the next click finishes it.
        assertFalse(guide.isFinishing());
        root.performClick();
        assertTrue(guide.isFinishing());
    }
}
