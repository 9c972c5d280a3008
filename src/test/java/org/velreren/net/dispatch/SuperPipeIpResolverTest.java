package org.velreren.net.dispatch;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pingback URL is routed through the gateway IPs the dispatch server hands out: the first one,
 * and the backup one once the host's last route was the first.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperPipeIpResolverTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // Left on a closed local port, not cleared: a refresh still running in the background must
        // not fall back to the code's own dispatch addresses.
        for (int i = 1; i <= 3; i++) {
            System.setProperty("superpipe.dispatch.host" + i, "127.0.0.1:9");
        }
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pingbackIsRoutedThroughTheDispatchedGateways() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/3f1", ex -> {
            byte[] out = "10.0.0.7;10.0.0.8".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String dispatch = "127.0.0.1:" + server.getAddress().getPort();
        for (int i = 1; i <= 3; i++) {
            System.setProperty("superpipe.dispatch.host" + i, dispatch);
        }

        SuperPipeIpResolver.IpRoute first = SuperPipeIpResolver.resolveRoute("http://msg.example/v5/alt/act?t=20", false);
        assertEquals("http://10.0.0.7/3f1/msg.example/v5/alt/act?t=20", first.getUrl());
        assertEquals(SuperPipeIpResolver.primaryType, first.getRouteType());

        SuperPipeIpResolver.setHostRouteType("msg.example", SuperPipeIpResolver.primaryType);
        SuperPipeIpResolver.IpRoute next = SuperPipeIpResolver.resolveRoute("https://msg.example/v5/alt/act", true);
        assertEquals("https://10.0.0.8/3f1/msg.example/v5/alt/act", next.getUrl());
        assertEquals(SuperPipeIpResolver.backupType, next.getRouteType());
    }
}
