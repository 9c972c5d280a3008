/*
 * Turns DebugLog on and posts trackEnter and trackLeave for one section, with Robolectric's system
 * clock moved 1500 ms in between. It then looks for the duration line among the logs of tag
 * TraceRecorder. tearDown turns DebugLog off again after each test.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.bridge.NativeModule;
import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.corejar.debug.DebugLog;

import java.time.Duration;

/**
 * Job: tracking from JS. JS marks entering and leaving a section through the tracking module of
 * the app's RN host; on leaving, the app's trace records how long the section lasted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class TrackingModuleTest {

    @After
    public void tearDown() {
        DebugLog.setIsDebug(false);
    }

    @Test
    public void leavingATrackedSectionRecordsHowLongItLasted() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ReactNativeBootstrap.init(app);
        // Switched on before any tracking call is made.
        DebugLog.setIsDebug(true);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        NativeModule tracking = js.module("TrackingModule");

        js.post(tracking, "trackEnter", "NORHomePage");
        // Robolectric's clock advances without sleeping, so the time between the two posts is
        // exactly 1500 ms and the logged text is predictable.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        js.post(tracking, "trackLeave", "NORHomePage");

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TraceRecorder")) {
            // Only an exact match counts; |= keeps the flag true once any log line has matched.
            recorded |= item.msg.equals("NORHomePage took 1500 ms");
        }
        // On failure the message lists every TraceRecorder log, so a wrong duration or format
        // shows up.
        assertTrue(ShadowLog.getLogsForTag("TraceRecorder").toString(), recorded);
    }
}
