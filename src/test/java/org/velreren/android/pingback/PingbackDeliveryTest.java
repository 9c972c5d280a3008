package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.fanfan.startup.pingback.PingbackBootstrap;
import com.sun.net.httpserver.HttpServer;
import com.velreren.net.adapter.NetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.pingback.factory.PingbackFactory;
import org.velreren.android.pingback.internal.db.PingbackDataSource;

/**
 * Jobs 19-21: pingback started as the app starts it (PingbackBootstrap, base URL from the app's
 * api.base.url setting) sends at its start what was kept while offline and loads the event schema
 * from the server; an act pingback then reaches the server with only the fields the schema lets through.
 */
@RunWith(RobolectricTestRunner.class)
public class PingbackDeliveryTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        if (server != null) {
            server.stop(0);
        }
    }

    /** Lets the app's clock move on (the manager's start is put off by 5 s) until the condition holds, at most 60 s. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); !condition.call() && System.nanoTime() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void startedPingbackSendsWhatWasKeptOfflineAndFiltersBySchema() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final byte[] schema = ("{\"code\":\"E0001\",\"data\":{\"v\":\"7\",\"e\":[{\"t\":\"20\","
                + "\"nf\":[{\"k\":\"t\"},{\"k\":\"rpage\"}]}]}}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/openapi/v2/frontend/listEvent")) {
                exchange.sendResponseHeaders(200, schema.length);
                exchange.getResponseBody().write(schema);
            } else {
                received.add(exchange.getRequestMethod() + " " + path + " " + body);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        Application app = ApplicationProvider.getApplicationContext();
        // the HTTP layer the app's start sets up before pingback (PassportBootstrap.initNetwork)
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
        PingbackBootstrap.init(app);
        PingbackManager manager = PingbackManagerFactory.getManager(app.getPackageName());
        // Offline, a pingback is kept on the device; the manager's start sends what was kept.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Map<String, String> offline = new HashMap<>();
        offline.put("rpage", "offline");
        PingbackDataSource store = PingbackRegistry.getInstance().getCacheDb();
        int kept = store.count();
        manager.send(PingbackFactory.createActPingback("21", offline));
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); store.count() == kept && System.nanoTime() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(kept + 1, store.count());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        File schemaCache = new File(app.getFilesDir(), "pb_schema_2_22_401");
        await(schemaCache::exists);
        assertTrue("schema not loaded", schemaCache.exists());

        Map<String, String> params = new HashMap<>();
        params.put("rpage", "home");
        params.put("unlisted", "x");
        // the manager the app's start registered (under the package name)
        manager.send(PingbackFactory.createActPingback("20", params));

        String sentLater = null;
        String request = null;
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); (request == null || sentLater == null) && System.nanoTime() < end; ) {
            String next = received.poll(500, TimeUnit.MILLISECONDS);
            if (next != null && next.startsWith("POST /v5/alt/act ")) {
                if (next.contains("t=21")) {
                    sentLater = next;
                } else {
                    request = next;
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertNotNull("pingback kept offline not delivered", sentLater);
        assertTrue(sentLater, sentLater.contains("rpage=offline"));
        assertNotNull("pingback not delivered", request);
        assertTrue(request, request.contains("rpage=home"));
        assertTrue(request, request.contains("t=20"));
        assertTrue(request, request.contains("pbv=7"));
        assertFalse(request, request.contains("unlisted"));
    }
}
