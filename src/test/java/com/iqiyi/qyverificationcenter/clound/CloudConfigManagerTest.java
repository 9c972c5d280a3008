/*
 * Resets the singleton manager to its built-in config, then points the passport base-URL system
 * property at a local JDK HttpServer that answers the switch endpoint with a fixed body. It waits
 * for loadOrFetch to report success, and the checks then read the global switch and the per-scene
 * version switches from the fetched config.
 */
package com.iqiyi.qyverificationcenter.clound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CloudConfigManagerTest {

    @Test
    public void collectionFollowsTheFetchedSwitches() throws Exception {
        CloudConfigManager manager = CloudConfigManager.getInstance();
        // Before a fetch the built-in config has the collection switched off.
        manager.loadDefaultConfig();
        assertFalse(manager.isEnabled());

        // The config field is itself a JSON string inside the JSON reply, so its quotes are
        // escaped twice. Unescaped, it sets all_switch to 1, switches off version 1.0.11 and turns
        // collection off for login-password at 1.4.5.
        final byte[] body = ("{\"code\":0,\"content\":{\"m_qiyi_verifycenter\":{\"config\":"
                + "\"{\\\"all_switch\\\":1,\\\"switch_off\\\":[\\\"1.0.11\\\"],"
                + "\\\"collect_off\\\":{\\\"login-password\\\":[\\\"1.4.5\\\"]}}\"}}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fusion/3.0/switch/ext", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The passport host setting points the cloud-config host at this server.
        System.setProperty("passport.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        final CountDownLatch loaded = new CountDownLatch(1);
        try {
            manager.loadOrFetch(new ActiveCollectCallback() {
                @Override
                public void onSuccess() {
                    loaded.countDown();
                }

                @Override
                public void onFailure() {
                }
            });
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("passport.base.url");
            server.stop(0);
        }
        assertTrue(manager.isEnabled());
        assertTrue(manager.isVersionEnabled("verificationCode"));
        // This SDK version (1.4.5) is switched off for the password-login scene.
        assertFalse(manager.isVersionEnabled("login-password"));
    }
}
