package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.baseui.R;

import org.junit.Before;
import org.junit.Test;
import launcher.Launch;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;

/**
 * Login through the main app of the family, opened the way the main screen opens it
 * (ZalvofenActivity.startLogin): with the main app not on the device its user can't be asked, so
 * the logged-out page shows; its button finds no main app's login screen and goes to the lite
 * login screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvofenLoginTest {

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the app's start sets up the image pipeline its views draw with
        FrescoUtil.initialize(app);
        PassportConfig config = new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .build();
        AppContext.init(app, config, null, true);
    }

    private ZalvofenActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZalvofenActivity.startLogin(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ZalvofenActivity.class.getName(), started.getComponent().getClassName());
        ZalvofenActivity activity = Robolectric.buildActivity(ZalvofenActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutTheMainAppTheButtonOpensTheLiteScreen() {
        // on a phone an intent that no app answers throws: the main app's login screen is on none
        shadowOf((Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        ZalvofenActivity activity = open();

        Launch.tap(activity.findViewById(R.id.tv_btn1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertNotNull(other);
        assertEquals(LiteAccountActivity.class.getName(), other.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
