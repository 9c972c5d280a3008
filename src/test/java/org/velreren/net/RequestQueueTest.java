/*
 * Sends requests through the whole stack to a local HTTP server started once for the class. The
 * server echoes the method and raw query as JSON, and counts hits per path. It answers /missing
 * with 404, and it holds the first /slow call. Because the looper is paused, results posted to the
 * main thread arrive only while await idles it. Each test calls initStack first, then builds a
 * request, sends it, and waits.
 */
package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.exception.HttpException;
import org.velreren.net.stack.BaseDnsResolver;

/**
 * Requests sent through the stack (RequestQueue, dispatchers, RequestExecutor, the default OkHttp
 * stack, parser, delivery on the main thread) to a local server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RequestQueueTest {

    private static HttpServer server;
    private static String base;
    /**
     * The counts are never reset. Each test that checks a count uses its own path, such as /cached
     * or /slow.
     */
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the chosen port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            // The hit is counted before any delay, so a timed-out first attempt still counts.
            int hit = hits.computeIfAbsent(ex.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            // Only the first /slow call sleeps 1500 milliseconds. That is longer than the
            // 400-millisecond read timeout its test sets, so the retry gets an answer right away.
            if (ex.getRequestURI().getPath().equals("/slow") && hit == 1) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] out;
            int status = 200;
            if (ex.getRequestURI().getPath().equals("/missing")) {
                status = 404;
                out = "{\"code\":\"404\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                // The query is echoed exactly as received, so encoding can be checked. For
                // example, a=1&b=2 comes back as "a=1&b=2".
                out = ("{\"method\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + query + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body length is sent in advance, so the client reads exactly out.length bytes.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        // A thread pool lets a retry be served while the first /slow handler is still asleep.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void initStack() {
        // Each test calls this, so no test relies on an earlier test having set up the stack.
        NetConfigHolder.getInstance().init(ApplicationProvider.getApplicationContext(), null);
    }

    private static class Result<T> implements ResponseListener<T> {
        T value;
        HttpException error;
        /**
         * done is set on success and on error alike, so await stops either way.
         */
        boolean done;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(HttpException exception) {
            error = exception;
            done = true;
        }
    }

    private static void await(Result<?> result) throws InterruptedException {
        // The wait is capped at 30 seconds, so a lost callback fails the assertions instead of
        // hanging the run.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!result.done && System.currentTimeMillis() < end) {
            // With the looper paused, delivery to the main thread runs only here. The
            // 20-millisecond sleep lets the network threads move forward in between.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void getRequestWithParamsIsParsedAndDeliveredOnMainThread() throws Exception {
        initStack();
        Request.Builder<JSONObject> builder = new Request.Builder<>();
        builder.url(base + "/echo").addParam("a", "1").addParam("b", "2");
        Result<JSONObject> result = new Result<>();
        builder.build(JSONObject.class).sendRequest(result);
        await(result);

        assertNull(result.error);
        assertNotNull(result.value);
        assertEquals("GET", result.value.getString("method"));
        // Parameters come out in the order they were added.
        assertEquals("a=1&b=2", result.value.getString("query"));
    }

    @Test
    public void getParamValueIsUrlEncoded() throws Exception {
        initStack();
        Request.Builder<JSONObject> builder = new Request.Builder<>();
        builder.url(base + "/echo").addParam("dept", "R&D");
        Result<JSONObject> result = new Result<>();
        builder.build(JSONObject.class).sendRequest(result);
        await(result);

        // The & is encoded as %26, so the server sees one parameter, dept, not two.
        assertEquals("dept=R%26D", result.value.getString("query"));
    }

    @Test
    public void serverErrorIsDeliveredAsHttpExceptionWithStatus() throws Exception {
        initStack();
        // This uses the second builder form, which has setUrl, asType and enqueue.
        Request.RequestBuilder<String> builder = new Request.RequestBuilder<>();
        builder.setUrl(base + "/missing");
        Result<String> result = new Result<>();
        builder.asType(String.class).enqueue(result);
        await(result);

        assertTrue(result.done);
        assertNull(result.value);
        assertNotNull(result.error);
        assertNotNull(result.error.getNetworkResponse());
        // The 404 arrives as an HttpException, and the status is taken from its network response.
        assertEquals(404, result.error.getNetworkResponse().statusCode);
    }

    @Test
    public void hostIsResolvedByTheRequestsOwnResolver() throws Exception {
        initStack();
        Request.Builder<String> builder = new Request.Builder<>();
        builder.url(base.replace("127.0.0.1", "api.standin.invalid") + "/dns").setDnsResolver(new BaseDnsResolver() {
            @Override
            public List<InetAddress> lookup(String host) {
                try {
                    return "api.standin.invalid".equals(host)
                            ? Collections.singletonList(InetAddress.getByName("127.0.0.1")) : null;
                } catch (UnknownHostException e) {
                    return null;
                }
            }
        });
        Result<String> result = new Result<>();
        builder.build(String.class).sendRequest(result);
        await(result);

        assertNull(result.error);
        // The body is passed as the failure message, so a wrong answer shows what came back.
        assertTrue(result.value, result.value.contains("\"method\":\"GET\""));
    }

    @Test
    public void cachedAnswerServesCacheOnlyRequestsWithoutTheNetwork() throws Exception {
        initStack();
        Result<String> first = new Result<>();
        new Request.Builder<String>().url(base + "/cached")
                .setCache(Request.CACHE_MODE.CACHE_AND_NET, "cached-key", 60000).build(String.class).sendRequest(first);
        await(first);
        assertNull(first.error);

        Result<String> fromCache = new Result<>();
        new Request.Builder<String>().url(base + "/cached")
                .setCache(Request.CACHE_MODE.ONLY_CACHE, "cached-key", 60000).build(String.class).sendRequest(fromCache);
        await(fromCache);
        // The cache-only request returns the same body without a second hit on the server.
        assertEquals(first.value, fromCache.value);
        assertEquals(1, hits.get("/cached").get());

        Result<String> noCache = new Result<>();
        new Request.Builder<String>().url(base + "/cached")
                .setCache(Request.CACHE_MODE.ONLY_CACHE, "other-key", 60000).build(String.class).sendRequest(noCache);
        await(noCache);
        assertNull(noCache.value);
        assertEquals("only cache,but no cache!", noCache.error.getMessage());
        assertEquals(1, hits.get("/cached").get());
    }

    @Test
    public void timedOutAttemptIsRetriedWhileRetriesAreLeft() throws Exception {
        initStack();
        Result<String> result = new Result<>();
        // The first attempt times out after 400 milliseconds, and one retry is allowed.
        new Request.Builder<String>().url(base + "/slow").setReadTimeout(400).setMaxRetry(1).setRetryEnabled()
                .build(String.class).sendRequest(result);
        await(result);

        assertNull(result.error);
        assertTrue(result.value, result.value.contains("GET"));
        // Two hits: the timed-out attempt and the retry that succeeded.
        assertEquals(2, hits.get("/slow").get());
    }

    @Test
    public void traceLogsFollowTheResultOnce() throws Exception {
        initStack();
        final List<String> events = new java.util.ArrayList<>();
        Result<String> result = new Result<String>() {
            @Override
            public void onSuccess(String object) {
                events.add("success");
                super.onSuccess(object);
            }
        };
        new Request.RequestBuilder<String>().setUrl(base + "/traced")
                .setTraceListener(logs -> events.add("trace " + logs.get(0).get("url")))
                .build(String.class).sendRequest(result);
        await(result);
        // The trace may be delivered after the success, so the looper is idled up to five more
        // times until both events are in.
        for (int i = 0; i < 5 && events.size() < 2; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Exactly one of each event is expected, with success first and then a trace for the
        // requested URL.
        assertEquals(java.util.Arrays.asList("success", "trace " + base + "/traced"), events);
    }
}
