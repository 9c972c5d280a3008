package org.velreren.android.bizexception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualafen.crashreporter.CrashReporter;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A business exception built by the app is classified and reported to the report server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizExceptionBuilderTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void bizExceptionIsReportedToTheServer() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        QYBizExceptionInitializer.getInstance().init(CrashReporter.getInstance());

        BizExceptionBuilder.create()
                .setCategory("react")
                .setTag("rn_home")
                .setKey("{'bizId':'home'}")
                .setLimits(1, 1)
                .setThrowable(new IllegalStateException("bad state"), false)
                .report2();

        String body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", body);
        JSONObject sent = new JSONObject(URLDecoder.decode(body.substring("msg=".length()), "UTF-8"));
        assertEquals("biz", sent.getString("CrashType"));
        assertTrue(sent.getString("CrashStack"), sent.getString("CrashStack").contains("QYBizException"));
        assertTrue(sent.getString("CrashStack"), sent.getString("CrashStack").contains("bad state"));
    }
}
