package com.iqiyi.mall.fanfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.ui.activity.WelcomeActivity;

import org.junit.After;
import org.velreren.android.pingback.PingbackGlobal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The app's start: the manifest's FFApplication boots; once the user has consented, initSdks starts
 * the SDKs in order, each with its configuration (device id, the server's switches, push, pingback,
 * verification, pay, ..., the use record), and the use record closes when the last activity goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFApplicationTest {

    private StandInServer server;

    @After
    public void forgetConsent() { // the app's preferences outlive this test's Application
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
        server.stop();
        System.clearProperty("api.base.url");
    }

    @Test
    public void afterConsentInitSdksStartsTheParts() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // the host is an Android VM (Retrofit answers on the main thread)
        server = new StandInServer(new InputStreamReader(new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)).start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        FFApplication app = ApplicationProvider.getApplicationContext();
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        FFApplication.initSdks(app);

        assertNotNull(DeviceUtil.getDeviceID()); // SdkInitializer: the device id
        for (int i = 0; i < 500 && AppConfig.getInstance().isAuditStrategyEnable(); i++) { // the server's switches
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(AppConfig.getInstance().isAuditStrategyEnable()); // cloud control: the seed's audit switch is off
        assertEquals(app.getPackageName(), PingbackGlobal.getBizKey()); // pingback: the app's own key
        assertEquals("02023731010000000000", BioCacheManager.getInstance().getPtid()); // verification: the app's platform
        assertEquals("1.0.0", PayModule.versionName); // pay: the app's version
        HCSDK.INSTANCE.getExecutor().submit(() -> { }).get(15, TimeUnit.SECONDS);
        assertTrue(PushUtils.getAppId(app) > 0); // IQPush: the app's identity handed to the push SDK
        assertEquals(1, app.getSharedPreferences("babel", Context.MODE_PRIVATE).getInt("start_count", 0));

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause().stop().destroy(); // the last activity goes: the session's length is recorded
        assertTrue(app.getSharedPreferences("babel", Context.MODE_PRIVATE).contains("last_session_ms"));
    }
}
