/*
 * Drives CrashReporter's singleton against a local HTTP server named by the api.base.url system
 * property. A crash is sent as a URL-encoded msg form field, and nothing is sent while no network
 * is active. Each test sets the property before calling reportCrash; tearDown clears it and stops
 * any bare server.
 */
package com.qualafen.crashreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.velreren.context.QyContext;

import server.StandInServer;

/** A crash the app captured is posted as form field msg to the report server of api.base.url (the stand-in server keeps it). */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Set only by the network-off test; the posting test stops its own StandInServer in its
     * finally block.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Cleared so that a later test does not post to a port that is already closed.
        System.clearProperty("api.base.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void crashIsPostedToReportServer() throws Exception {
        StandInServer standIn = new StandInServer(new InputStreamReader(
                new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)).start(0);
        try {
            System.setProperty("api.base.url", "http://127.0.0.1:" + standIn.port() + "/");

            JSONObject crash = new JSONObject();
            crash.put("CrashMsg", "boom");
            crash.put("CrashStack", "at Foo.bar(Foo.java:1)");
            CrashReporter.getInstance().reportCrash(crash);

            // Delivery is waited for, not assumed: the loop polls every 50 ms for up to 30
            // seconds, and the size check below fails if nothing arrived.
            long end = System.currentTimeMillis() + 30000;
            while (standIn.rn().reports().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            List<String> reports = standIn.rn().reports();
            assertEquals(1, reports.size());
            // Limit 2 splits at the first newline only, so a body that itself holds newlines stays
            // whole in report[1].
            String[] report = reports.get(0).split("\n", 2);
            assertTrue(report[0], report[0].contains("net=0"));
            assertTrue(report[1].startsWith("msg="));
            // substring(4) drops the four characters of "msg="; the rest is URL-decoded back into
            // the JSON the reporter sent.
            JSONObject sent = new JSONObject(URLDecoder.decode(report[1].substring(4), "UTF-8"));
            assertEquals("boom", sent.getString("CrashMsg"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void crashIsDroppedWhileTheNetworkIsOff() throws Exception {
        // With capacity 1, a second request would make add throw inside the handler, so at most
        // one URI is kept.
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
        // Leaves the shadowed ConnectivityManager with no active network for reportCrash to find.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        JSONObject crash = new JSONObject();
        crash.put("CrashMsg", "offline");
        CrashReporter.getInstance().reportCrash(crash);

        // Waits up to 2 seconds; null means no request reached the server in that window.
        assertNull(received.poll(2, TimeUnit.SECONDS));
    }
}
