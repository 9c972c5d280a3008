/*
 * Runs the SDK's request builder through NetManager with an OkHttpNetwork engine, against a JDK
 * HttpServer on a free local port. The /echo handler sends back the method, raw query and body as
 * JSON, so tests read what the client sent from the response. Sync calls return an HttpResponse
 * carrying data or an error; enqueued calls report through ResponseCallback, and the tests poll
 * until one of its methods has run.
 */
package com.velreren.net.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The simple HTTP path (NetManager + OkHttpNetwork) as PayModule sets it up, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            String query = exchange.getRequestURI().getRawQuery();
            // A missing query is echoed as an empty string, so a request without params still gets
            // valid JSON back.
            byte[] out = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\""
                    + (query == null ? "" : query) + "\",\"body\":\"" + in.toString("UTF-8") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The shared NetManager is rewired before each test with a fresh client from the provider,
        // which also serves as its initializer.
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(ApplicationProvider.getApplicationContext());
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient()))
                .setInitializer(provider)
                .initialize(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsParamsAsFormAndGetAppendsThem() throws Exception {
        HttpResponse<JSONObject> post = new HttpRequest.HttpRequestBuilder<JSONObject>()
                .setUrl(base + "/echo").setMethod(HttpRequest.Method.POST)
                .addParam("a", "1").addParam("b", "x y")
                .setResponseType(JSONObject.class).build().executeSync();
        assertTrue(post.isSuccess());
        assertEquals("POST", post.getData().getString("method"));
        // The body is form-encoded, with the space in x y sent as +; the check also expects an &
        // after the b pair.
        assertTrue(post.getData().getString("body").contains("b=x+y&"));

        // No method is set here, and the echo shows the params land in the query instead, as q=v.
        HttpResponse<String> get = new HttpRequest.HttpRequestBuilder<String>()
                .setUrl(base + "/echo").addParam("q", "v")
                .setResponseType(String.class).build().executeSync();
        assertEquals(200, get.getStatusCode());
        assertEquals("q=v", new JSONObject(get.getData()).getString("query"));
    }

    @Test
    public void refusedConnectionComesBackAsError() {
        // With the server stopped before the call, the connection is refused, and the failure
        // comes back in the response rather than being thrown.
        server.stop(0);
        HttpResponse<String> r = new HttpRequest.HttpRequestBuilder<String>()
                .setUrl(base + "/echo").setResponseType(String.class).build().executeSync();
        assertTrue(r.getError() != null);
        assertNull(r.getData());
    }

    @Test
    public void bodyCutShortReachesOnError() throws Exception {
        server.createContext("/cut", exchange -> {
            // The header promises 100 bytes but only 10 are written before the exchange closes, so
            // the client's read fails partway.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        AtomicReference<Object> got = new AtomicReference<>();
        new HttpRequest.HttpRequestBuilder<String>().setUrl(base + "/cut")
                .setResponseType(String.class).build().enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        got.set(s);
                    }

                    @Override
                    public void onError(Exception e) {
                        got.set(e);
                    }
                });
        // Polls for up to 300 rounds of 10 ms, idling the main looper each time so a callback
        // delivered through it can run.
        for (int i = 0; i < 300 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(got.get() instanceof IOException);
    }

    @Test
    public void parserFailureReachesOnError() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        // The parser is handed the raw echo JSON, which Integer.valueOf cannot parse.
        new HttpRequest.HttpRequestBuilder<Integer>().setUrl(base + "/echo")
                .setResponseType(Integer.class)
                .setParser((body, charset) -> Integer.valueOf(new String(body, charset)))
                .build().enqueue(new ResponseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer number) {
                        got.set(String.valueOf(number));
                    }

                    @Override
                    public void onError(Exception e) {
                        got.set(e);
                    }
                });
        for (int i = 0; i < 300 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(got.get()), got.get() instanceof NumberFormatException);
        // The message holds the parser's input, which shows the exception is the parser's own and
        // that the request went out as GET.
        assertTrue(((Exception) got.get()).getMessage().contains("\"method\":\"GET\""));
    }
}
