/*
 * Each test sets QyContext's app context and runs ReactNativeBootstrap.init before building the
 * app's RN host, then wraps the host in JsBridge to reach QYRNEventModule by its JS name.
 * JsBridge.call appends one callback id per Callback and two per Promise, and reports which one
 * fired: 0 is the first callback or a promise's resolve, 1 its reject. Broadcasts are checked in
 * Robolectric's record of the intents the application sent. Events are checked in the emit calls
 * native code made on a JS module, which JsBridge keeps in order. Delivery runs on the main
 * looper, which the waits and the explicit idle drain.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.bridge.Arguments;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Job: native notifications for JS. JS observes a native notification through the event module
 * of the app's RN host; when the app broadcasts it, JS gets it as an event with its extras, and
 * once JS stops observing, no more. A notification JS posts goes out as the page's broadcast with
 * its text extras; one without a name is refused. JS awaiting its page's loading or refresh
 * finish gets its answer.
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

        // Callback 0 (resolve) confirms the observer was added; a null answer after the 10 s wait
        // would make reading callback throw instead of failing the assertion.
        assertEquals(0, js.call(events, "addNativeNotificationObserver", "ff.order.paid").callback);
        // setPackage limits delivery to receivers in this app's own package.
        app.sendBroadcast(new Intent("ff.order.paid").setPackage(app.getPackageName()).putExtra("orderId", "FF9001"));
        // awaitEvent idles the main looper until the first emit for this name appears; its data is
        // already a plain Java map, so extras read by key.
        Map<?, ?> event = (Map<?, ?>) js.awaitEvent("ff.order.paid");
        assertNotNull(event);
        assertEquals("FF9001", event.get("orderId"));

        js.call(events, "removeNativeNotificationObserver", "ff.order.paid");
        app.sendBroadcast(new Intent("ff.order.paid").setPackage(app.getPackageName()).putExtra("orderId", "FF9002"));
        // Idling runs any receiver still registered for the second broadcast before the count is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event, FF9001's; an observer left in place would have made it two.
        assertEquals(1, js.events("ff.order.paid").size());
    }

    @Test
    public void aNotificationJsPostsIsBroadcastWithItsTextExtras() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes page the context's current activity before the module is asked to
        // post.
        js.getContext().onHostResume(page);
        NativeModule events = js.module("QYRNEventModule");
        Map<String, Object> extras = new HashMap<>();
        extras.put("orderId", "FF9001");
        // A double, the form a JS number arrives in, to show that only string extras are copied
        // onto the intent.
        extras.put("count", 2.0);

        assertEquals(0, js.call(events, "postNativeNotification", "ff.cart.changed", Arguments.makeNativeMap(extras)).callback);
        // The last recorded broadcast is the one this post sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ff.cart.changed", sent.getAction());
        assertEquals("FF9001", sent.getStringExtra("orderId"));
        assertFalse(sent.hasExtra("count"));

        // a notification without a name is refused
        assertEquals(1, js.call(events, "postNativeNotification", "", Arguments.makeNativeMap(extras)).callback);
        // Ends the host lifecycle that onHostResume started above.
        js.getContext().onHostDestroy();
    }

    @Test
    public void jsAwaitingItsPagesLoadingOrRefreshIsAnswered() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        NativeModule events = js.module("QYRNEventModule");

        // Show, hide and refresh finish for the same page id, in this order, are each expected to
        // resolve on callback 0.
        assertEquals(0, js.call(events, "emitShowLoading", "page-1").callback);
        assertEquals(0, js.call(events, "emitHideLoading", "page-1").callback);
        assertEquals(0, js.call(events, "emitRefreshFinish", "page-1").callback);
    }
}
