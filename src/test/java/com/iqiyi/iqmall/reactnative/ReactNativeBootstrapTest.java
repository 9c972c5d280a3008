package com.iqiyi.iqmall.reactnative;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.common.JavascriptException;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.bridge.StubBridge;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.exception.QYReactException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * Job: start the RN runtime at app start. The runtime is bound to the app, the app's bridge is
 * installed, and a host created afterwards hands its errors to the app's handler (a debug build
 * stops on a JS error, named by its biz id).
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBootstrapTest {

    @Test
    public void runtimeStartsWithTheAppsBridgeAndErrorHandler() {
        Application app = ApplicationProvider.getApplicationContext();
        ReactNativeBootstrap.init(app);
        assertSame(app, ReactHostManager.getContext());
        assertTrue(BridgeHolder.getBridge() instanceof StubBridge);

        QYReactHost host = ReactHostManager.createReactHost(app, true);
        host.getExceptionHandler().setModuleName("RN_imall");
        DebugLog.setIsDebug(true);
        try {
            host.getExceptionHandler().handleException(
                    new JavascriptException("boom").setExtraDataAsJson("{\"rawStack\":\"at render (index.bundle:1)\"}"));
            fail("a debug build stops on a JS error");
        } catch (QYReactException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("RN_imall"));
            assertTrue(e.getCause() instanceof JavascriptException);
        } finally {
            DebugLog.setIsDebug(false);
        }
    }
}
