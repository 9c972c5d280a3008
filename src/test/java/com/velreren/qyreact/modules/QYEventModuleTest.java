package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.bridge.NativeModule;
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
import org.velreren.context.QyContext;

import java.util.Map;

/**
 * Job: native notifications for JS. JS observes a native notification through the event module
 * of the app's RN host; when the app broadcasts it, JS gets it as an event with its extras, and
 * once JS stops observing, no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class QYEventModuleTest {

    @Test
    public void anObservedBroadcastReachesJsAsAnEvent() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        NativeModule events = js.module("QYRNEventModule");

        assertEquals(0, js.call(events, "addNativeNotificationObserver", "ff.order.paid").callback);
        app.sendBroadcast(new Intent("ff.order.paid").setPackage(app.getPackageName()).putExtra("orderId", "FF9001"));
        Map<?, ?> event = (Map<?, ?>) js.awaitEvent("ff.order.paid");
        assertNotNull(event);
        assertEquals("FF9001", event.get("orderId"));

        js.call(events, "removeNativeNotificationObserver", "ff.order.paid");
        app.sendBroadcast(new Intent("ff.order.paid").setPackage(app.getPackageName()).putExtra("orderId", "FF9002"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, js.events("ff.order.paid").size());
    }
}
