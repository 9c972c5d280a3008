package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: notification settings. From the settings screen a signed-in user's notification row opens the
 * app's page saying notifications are on, or, while the system has them off, the system's
 * notification settings for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FFNotificationSettingActivityTest extends FanApiTestBase {

    @After
    public void signOut() {
        UserInfoGetter.getInstance().clear();
    }

    /** The activity the given one started next, by an ARouter route (its interceptor runs on its own thread). */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theRowOpensTheAppsPageOrTheSystemsSettings() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-notify");
        FFSettingActivity settings = Robolectric.buildActivity(FFSettingActivity.class).setup().get();
        settings.findViewById(R.id.item_notify).performClick();
        Intent page = nextStarted(settings);
        assertEquals(FFNotificationSettingActivity.class.getName(), page.getComponent().getClassName());
        FFNotificationSettingActivity notify = Robolectric.buildActivity(FFNotificationSettingActivity.class, page).setup().get();
        TextView state = notify.findViewById(R.id.item_notify).findViewById(R.id.tv_value);
        assertEquals(notify.getString(R.string.opened), state.getText().toString());

        shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settings.findViewById(R.id.item_notify).performClick();
        Intent system = nextStarted(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
