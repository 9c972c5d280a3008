/*
 * Checks that HostAddressManager verifies a resolved IP address with the IM server before using
 * it, and then stores it. The handler records each path and query and answers verify true only
 * when the query carries ip=127.0.0.1. HCSDK and then HostAddressManager are initialised before
 * getIpAddress, and afterwards both the verified and the cached IP lists in HCPrefUtils must hold
 * that address.
 */
package com.iqiyi.hcim.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM host lookup: an address the resolver gives that is not a known one is checked with the IM
 * server, and once verified it is used and remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAddressManagerTest {

    private HttpServer server;
    /**
     * Thread-safe because the handler runs on the server thread while the test thread reads it.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void startImServer() throws Exception {
        // The IM server's part: it serves from 127.0.0.1 only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getQuery();
            asked.add(ex.getRequestURI().getPath() + "?" + query);
            // Any other ip value gets verify false, while the ips list in the reply is the same
            // either way.
            boolean ours = query.contains("ip=127.0.0.1");
            byte[] out = ("{\"verify\":" + ours + ",\"ips\":[\"127.0.0.1\"]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    @Test
    public void resolvedAddressIsVerifiedWithTheImServerAndKept() {
        Application app = ApplicationProvider.getApplicationContext();
        HCSDK.INSTANCE.init(app, new HCConfig().setUniqueId("dev-1").setServiceName("hotchat"));
        // Initialised after HCSDK and with the same application, before any lookup.
        HostAddressManager.INSTANCE.init(app);

        String ip = HostAddressManager.INSTANCE.getIpAddress("localhost");

        assertEquals("127.0.0.1", ip);
        // The first request must be the verify call, naming the host that was looked up.
        assertTrue(asked.get(0), asked.get(0).startsWith("/apis/host/verify?"));
        assertTrue(asked.get(0), asked.get(0).contains("host=localhost"));
        // Both preference entries store the address list as a JSON array string.
        assertEquals("[\"127.0.0.1\"]", HCPrefUtils.getVerifiedIpArray(app));
        assertEquals("[\"127.0.0.1\"]", HCPrefUtils.getCachedIpArray(app));
    }
}
