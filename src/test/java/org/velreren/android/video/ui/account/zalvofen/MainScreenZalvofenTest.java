/*
 * Builds FFMainActivity and checks that its start launched ZalvofenActivity, then runs that page
 * and inspects it. Before building, the test sets the application context, the image pipeline and
 * the passport AppContext, with no passport API set in the config. Every intent the main activity
 * started is drained, and the last one naming ZalvofenActivity is kept. The page is built from
 * that intent. After twenty short looper rounds it must still be open, with its name view gone.
 * The finally block takes the main activity down whether or not the asserts fail.
 */
package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.baseui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.context.QyContext;

/**
 * The main screen's start opens the login through the main app of the family (FFMainActivity.onCreate →
 * ZalvofenActivity.startLogin): a signed-out user without the main app gets the zalvofen page over the
 * main screen, with no main-app user to offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenZalvofenTest extends FanApiTestBase {

    @Test
    public void theMainScreenOpensTheZalvofenLoginPage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        FrescoUtil.initialize(app);
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).build(), null, true);
        ActivityController<FFMainActivity> main = Robolectric.buildActivity(FFMainActivity.class).setup();
        try {
            Intent zalvofen = null;
            // getNextStartedActivity removes each intent as it returns it, so the loop drains the
            // queue and ends when it returns null.
            for (Intent next; (next = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                // If several started intents name ZalvofenActivity, later ones overwrite earlier
                // ones, so the last is used.
                if (ZalvofenActivity.class.getName().equals(next.getComponent().getClassName())) {
                    zalvofen = next;
                }
            }
            assertNotNull(zalvofen);

            ActivityController<ZalvofenActivity> page = Robolectric.buildActivity(ZalvofenActivity.class, zalvofen).setup();
            // Twenty rounds of idling plus a 10 ms sleep give roughly 200 ms for work posted back
            // to the main looper.
            for (int i = 0; i < 20; i++) { // the main app's user is asked for on a binder; none answers
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse(page.get().isFinishing());
            // A GONE name view means the page shows no user name.
            assertEquals(View.GONE, page.get().findViewById(R.id.tv_zalvofen_name).getVisibility());
            page.destroy();
        } finally {
            // The main activity is paused, stopped and destroyed in lifecycle order, even when an
            // assert above has failed.
            main.pause().stop().destroy();
        }
    }
}
