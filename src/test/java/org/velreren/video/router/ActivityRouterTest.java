/*
 * Checks ActivityRouter.start against its route table: a known route URL starts the mapped
 * activity, and an unknown one starts none. Robolectric's shadow activity records the started
 * intent instead of launching it. That lets the test read the component name, the parameters added
 * to the QYIntent and the original URL stored under IntentUtils.KEY_URL.
 */
package org.velreren.video.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.utils.IntentUtils;

/** Routing a URL through the QY router to the page its route table names. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRouterTest {

    @Test
    public void routeUrlStartsTheRegisteredActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // withParams adds from=test, which should arrive as a string extra on the started intent.
        QYIntent intent = new QYIntent("iqiyi://router/welcome").withParams("from", "test");
        // start returns true when the route resolves and an activity was started.
        assertTrue(ActivityRouter.getInstance().start(activity, intent));

        // Robolectric records the intent instead of launching, so it can be read back here.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.iqiyi.mall.fanfan.ui.activity.WelcomeActivity", started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("from"));
        // The route URL itself travels with the intent under IntentUtils.KEY_URL.
        assertEquals("iqiyi://router/welcome", started.getStringExtra(IntentUtils.KEY_URL));
    }

    @Test
    public void unknownRouteStartsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A URL with no route returns false and leaves nothing in the started-activity queue.
        assertFalse(ActivityRouter.getInstance().start(activity, "iqiyi://router/no_such_page"));
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
