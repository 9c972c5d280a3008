/*
 * Registers page-7 in a CallbackRegistry whose callback records each BridgeRequest, has JS post
 * enableSkinStatusBar to QYRNThemeModule through JsBridge, and checks the one request recorded.
 * post returns once the method has been invoked, without waiting for an answer or idling the main
 * looper. The assertions therefore see only what was recorded during that call.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackRegistry;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: theme for JS. JS asks the theme module of the app's RN host to skin its page's status bar:
 * the request reaches the page registered under the page's id as a native call with the theme
 * action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class ThemeModuleTest {

    @Test
    public void skinStatusBarReachesThePageAsAThemeAction() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ReactNativeBootstrap.init(app);
        List<BridgeRequest> page = new ArrayList<>();
        CallbackRegistry registry = new CallbackRegistry();
        registry.addCallback("page-7", page::add);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        try {
            js.post(js.module("QYRNThemeModule"), "enableSkinStatusBar", "page-7");
        } finally {
            // The registration is removed even when post throws; the assertions after it read the
            // recorded list, not the registry.
            registry.removeCallback("page-7", null);
        }

        assertEquals(1, page.size());
        // Kind 1, the same value a start-native-page request carries; the page id travels as the
        // request's name and the action in its params under themeAction.
        assertEquals(1, page.get(0).getKind());
        assertEquals("page-7", page.get(0).getName());
        assertEquals("enableSkinStatusBar", page.get(0).getParams().getString("themeAction"));
    }
}
