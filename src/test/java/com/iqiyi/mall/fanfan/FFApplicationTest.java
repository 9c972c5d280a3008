package com.iqiyi.mall.fanfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The app's start: the manifest's FFApplication boots; once the user has consented, initSdks starts
 * the SDKs in order (device id, push, ..., the use record), and the use record closes when the last
 * activity goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFApplicationTest {

    @After
    public void forgetConsent() { // the app's preferences outlive this test's Application
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
    }

    @Test
    public void afterConsentInitSdksStartsTheParts() throws Exception {
        FFApplication app = ApplicationProvider.getApplicationContext();
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        FFApplication.initSdks(app);

        assertNotNull(DeviceUtil.getDeviceID()); // SdkInitializer: the device id
        HCSDK.INSTANCE.getExecutor().submit(() -> { }).get(15, TimeUnit.SECONDS);
        assertTrue(PushUtils.getAppId(app) > 0); // IQPush: the app's identity handed to the push SDK
        assertEquals(1, app.getSharedPreferences("babel", Context.MODE_PRIVATE).getInt("start_count", 0));

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause().stop().destroy(); // the last activity goes: the session's length is recorded
        assertTrue(app.getSharedPreferences("babel", Context.MODE_PRIVATE).contains("last_session_ms"));
    }
}
