package com.iqiyi.mall.fanfan.ui.activity.starnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.StarSearchReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFBrowseContentActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job: star news popup. Once armed at start, the main page asks the server whether the followed
 * star's news changed; it did, so the news page opens by itself, shows the update count, and its
 * cover opens the content viewer on the news category.
 */
@RunWith(RobolectricTestRunner.class)
public class StarNewsPopupTest extends FanApiTestBase {

    @After
    public void unfollow() throws Exception { // the shared server's follow would open later tests' main pages on the star's tab
        StarReq req = new StarReq();
        req.starId = "1001";
        FFNetApiManager.getInstance().getApi(FFNetApi.class).unfollowStar(req).execute();
        UserInfoGetter.getInstance().setStarId(null);
    }

    @Test
    public void mainPageOpensTheNewsOfTheFollowedStar() throws Exception {
        // followed on the server too, so the main page's login answer keeps it
        FFNetApiManager.getInstance().getApi(FFNetApi.class).followStar(new StarSearchReq.FollowReq("1001")).execute();
        UserInfoGetter.getInstance().setStarId("1001");
        StarNewsPopupHelper.setAutoShowEnabled(true);
        ActivityController<FFMainActivity> controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        Activity main = controller.get();
        Intent[] news = new Intent[1];
        await(() -> (news[0] = started(main, FFStarNewsActivity.class)) != null);
        assertNotNull(news[0]);
        assertEquals("1001", news[0].getBundleExtra("param").getString("star_id"));

        FFStarNewsActivity page = Robolectric.buildActivity(FFStarNewsActivity.class, news[0]).setup().get();
        TextView count = page.findViewById(R.id.tv_update_num);
        await(() -> count.getText().length() > 0);
        assertEquals("3", count.getText().toString());
        // shown as a phone shows it (the start's second launch opens it), the page draws until its scroll bar has
        // faded out (1.2 s after the window shows) and its pictures have faded in, then rests
        View window = page.getWindow().getDecorView();
        int[] frames = {0};
        window.getViewTreeObserver().addOnDrawListener(() -> assertTrue("redrawn frame after frame", ++frames[0] < 300));
        window.getViewRootImpl().dispatchAppVisibility(true);
        int drawn = -1;
        for (int second = 0; second < 5 && drawn != frames[0]; second++) {
            drawn = frames[0];
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(drawn, frames[0]);

        page.findViewById(R.id.ll_star_news_image).performClick();
        Intent[] browse = new Intent[1];
        await(() -> (browse[0] = started(page, FFBrowseContentActivity.class)) != null);
        assertNotNull(browse[0]);
        assertEquals("4", browse[0].getBundleExtra("param").getString("KEY_CATEGORY"));
        // the viewer opens with its menu drawer on the right
        FFBrowseContentActivity viewer = Robolectric.buildActivity(FFBrowseContentActivity.class, browse[0]).setup().get();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentById(R.id.right_naviagtion));
        controller.destroy();
    }

    private static Intent started(Activity from, Class<?> target) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }
}
