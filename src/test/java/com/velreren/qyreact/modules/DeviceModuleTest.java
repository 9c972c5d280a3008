package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Build;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;

import java.util.Map;

/**
 * Job: device info for JS. JS asks the device module of the app's RN host for the device info;
 * the promise resolves with the app's package, its product id, the ad switch the app keeps and
 * the device's model and brand (the host's bridge, a stand-in, has no more to give).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class DeviceModuleTest {

    @Test
    public void deviceInfoResolvesWithTheAppsAndDevicesData() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start once the user agreed: the context gets its application, the RN runtime starts
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        SharedPrefs.putInt(app, "SP_KEY_ADX_AD_SWITCH", 0);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));

        JsBridge.Answer answer = js.call(js.module("QYRNDeviceModule"), "getDeviceInfo");

        assertNotNull(answer);
        assertEquals(0, answer.callback);
        Map<?, ?> info = (Map<?, ?>) answer.value();
        assertEquals(app.getPackageName(), info.get("packageName"));
        assertEquals("02022001010000000000", info.get("qypid"));
        assertEquals("0", info.get("xas"));
        assertEquals("5", info.get("platformId"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Build.BRAND, info.get("brand"));
        assertEquals(3.0, info.get("autoPlayMobileNet"));
    }
}
