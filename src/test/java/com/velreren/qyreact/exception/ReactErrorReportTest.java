package com.velreren.qyreact.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.common.JavascriptException;
import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.sun.net.httpserver.HttpServer;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.core.ReactHostManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.RnStandIn;

/**
 * Job: report RN errors. In a release build a JS error of a page goes from the host's exception
 * handler (installed at app start) to the report server, named by the page's biz id, with its
 * message and the user's state (read from the passport module the app registers at start).
 */
@RunWith(RobolectricTestRunner.class)
public class ReactErrorReportTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    private static List<String> jsErrorReports(RnStandIn standIn) {
        List<String> found = new ArrayList<>();
        for (String report : standIn.reports()) {
            String text = URLDecoder.decode(URLDecoder.decode(report, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            if (text.contains("rn_error")) {
                found.add(text);
            }
        }
        return found;
    }

    @Test
    public void aJsErrorOfAPageIsReportedWithItsBizId() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        RnStandIn standIn = RnStandIn.install(server);
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the app's start: the passport module (as PassportBootstrap registers it), then the RN runtime
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        ReactNativeBootstrap.init(app);
        DebugLog.setIsDebug(false);

        QYReactHost host = ReactHostManager.createReactHost(app, true);
        host.getExceptionHandler().setModuleName("RN_imall");
        host.getExceptionHandler().handleException(
                new JavascriptException("undefined is not a function").setExtraDataAsJson("{\"rawStack\":\"at render (index.bundle:1)\"}"));

        long deadline = System.currentTimeMillis() + 10000;
        while (jsErrorReports(standIn).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // other reports (QoS of pages that earlier tests opened) may reach the server too
        assertEquals(1, jsErrorReports(standIn).size());
        String report = jsErrorReports(standIn).get(0);
        assertTrue(report, report.contains("RN_imall"));
        assertTrue(report, report.contains("undefined is not a function"));
    }
}
