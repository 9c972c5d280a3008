package com.iqiyi.iqmall.reactnative;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.common.JavascriptException;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.bridge.StubBridge;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.exception.QYReactException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.context.QyContext;
import org.velreren.android.corejar.debug.DebugLog;

import java.util.concurrent.TimeUnit;

/**
 * Job: start the RN runtime at app start. The runtime is bound to the app, the app's bridge is
 * installed, and a host created afterwards hands its errors to the app's handler (a debug build
 * stops on a JS error, named by its biz id). From then on, each host a page takes is followed by
 * one prepared ahead in the background, 5 s later.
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

    @Test
    public void onceTheRuntimeStartsEachHostTakenIsFollowedByOnePreparedAhead() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        assertNull(ReactHostProvider.takeHost());

        // 5 s on, the next host is built in the background and handed to the main looper
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        QYReactHost next = ReactHostProvider.takeHost();
        assertNotNull(next);
        assertTrue(next.isAutoStart());
        next.clear();
    }
}
