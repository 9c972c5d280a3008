package org.velreren.android.pingback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.pingback.factory.PingbackFactory;

/** Job 20: a pingback sent through the manager reaches the pingback server set by the app. */
@RunWith(RobolectricTestRunner.class)
public class PingbackDeliveryTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void actPingbackIsPostedToTheConfiguredServer() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        PingbackGlobal.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v5/alt");

        new PingbackInitializer(ApplicationProvider.getApplicationContext(), PingbackGlobal.getBizKey(), null)
                .setCloudControlEnabled(false)
                .build();

        Map<String, String> params = new HashMap<>();
        params.put("rpage", "home");
        PingbackFactory.createActPingback("20", params).send();

        // Polls up to 60 s; the app's clock moves on meanwhile, so a send the scheduler put off runs too.
        String request = null;
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); request == null && System.nanoTime() < end; ) {
            request = received.poll(500, TimeUnit.MILLISECONDS);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertNotNull("pingback not delivered", request);
        assertTrue(request, request.startsWith("POST /v5/alt/act "));
        assertTrue(request, request.contains("rpage=home"));
        assertTrue(request, request.contains("t=20"));
    }
}
