package com.qualafen.crashreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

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
import org.velreren.context.QyContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A crash the app captured is posted as form field msg to the report server of api.base.url. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReporterTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void crashIsPostedToReportServer() throws Exception {
        BlockingQueue<String[]> received = new ArrayBlockingQueue<>(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(new String[]{ex.getRequestURI().toString(),
                        new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        JSONObject crash = new JSONObject();
        crash.put("CrashMsg", "boom");
        crash.put("CrashStack", "at Foo.bar(Foo.java:1)");
        CrashReporter.getInstance().reportCrash(crash);

        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", request);
        assertTrue(request[0], request[0].startsWith("/crash/report?"));
        assertTrue(request[0], request[0].contains("net=0"));
        assertTrue(request[1].startsWith("msg="));
        JSONObject sent = new JSONObject(URLDecoder.decode(request[1].substring(4), "UTF-8"));
        assertEquals("boom", sent.getString("CrashMsg"));
    }

    @Test
    public void crashIsDroppedWhileTheNetworkIsOff() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Context context = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(context);
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        JSONObject crash = new JSONObject();
        crash.put("CrashMsg", "offline");
        CrashReporter.getInstance().reportCrash(crash);

        assertNull(received.poll(2, TimeUnit.SECONDS));
    }
}
