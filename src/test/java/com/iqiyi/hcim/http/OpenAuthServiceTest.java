/*
 * Checks that OpenAuthService sends a user's token request to the server under api.base.url and
 * returns the body unchanged. The handler records each request URI and answers with a token built
 * from the uid query parameter. The test initialises HCSDK first, then calls token, and checks
 * both the result and the recorded path and parameters.
 */
package com.iqiyi.hcim.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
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
 * The IM auth token: OpenAuthService asks the open-auth server for a user's token and hands back
 * the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAuthServiceTest {

    private HttpServer server;
    /**
     * A thread-safe list, because the server's handler adds on its own thread while the test reads
     * on the test thread.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void startAuthServer() throws Exception {
        // The open-auth server's part: a token per user.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            String query = ex.getRequestURI().getQuery();
            // Keeps only the uid value: "uid=u42&duration=3600" becomes "u42", so the reply token
            // is "tok-u42".
            String uid = query.replaceAll(".*uid=([^&]*).*", "$1");
            byte[] out = ("{\"code\":\"A00000\",\"data\":{\"token\":\"tok-" + uid + "\"}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The trailing slash is kept, as the request path is expected to start with
        // "/apis/openauth/token".
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    @Test
    public void tokenComesFromTheAuthServer() {
        Application app = ApplicationProvider.getApplicationContext();
        // HCSDK is initialised before the service is used.
        HCSDK.INSTANCE.init(app, new HCConfig().setUniqueId("dev-1").setServiceName("FanFan"));

        // The arguments are uid, duration in seconds, appid and appkey, as the query checks below
        // match them.
        HttpResult<String> result = OpenAuthService.getInstance().token("u42", 3600L, "1001", "secret");

        assertTrue(result.isSuccess());
        // getData holds the whole JSON body, not just the token value.
        assertEquals("{\"code\":\"A00000\",\"data\":{\"token\":\"tok-u42\"}}", result.getData());
        String ask = asked.get(0);
        assertTrue(ask, ask.startsWith("/apis/openauth/token?"));
        // Each parameter is checked on its own, so their order in the query does not matter.
        for (String param : new String[]{"uid=u42", "duration=3600", "appid=1001", "appkey=secret"}) {
            assertTrue(ask, ask.contains(param));
        }
    }
}
