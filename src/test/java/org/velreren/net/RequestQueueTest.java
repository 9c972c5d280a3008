package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.exception.HttpException;
import org.velreren.net.response.ResponseMetadata;
import org.velreren.net.stack.HttpStack;

/**
 * Requests sent through the stack (RequestQueue, dispatchers, RequestExecutor, parser, delivery on
 * the main thread) to a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RequestQueueTest {

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            byte[] out;
            int status = 200;
            if (ex.getRequestURI().getPath().equals("/missing")) {
                status = 404;
                out = "{\"code\":\"404\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                out = ("{\"method\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + query + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The host's HTTP connection: sends the request as built and hands back the raw answer. */
    private static final class UrlConnectionStack implements HttpStack {
        @Override
        public ResponseMetadata performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            int code = c.getResponseCode();
            ResponseMetadata metadata = new ResponseMetadata(code);
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            metadata.stream = in;
            metadata.contentLength = c.getContentLengthLong();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            metadata.extraHeaders = headers;
            metadata.headers = c.getHeaderFields();
            return metadata;
        }
    }

    private static void initStack() {
        NetConfigHolder.getInstance().init(ApplicationProvider.getApplicationContext(),
                new NetConfigHolder.NetConfig().setStackFactory((context, config) -> new UrlConnectionStack()));
    }

    private static final class Result<T> implements ResponseListener<T> {
        T value;
        HttpException error;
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
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!result.done && System.currentTimeMillis() < end) {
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
        assertEquals("a=1&b=2", result.value.getString("query"));
    }

    @Test
    public void serverErrorIsDeliveredAsHttpExceptionWithStatus() throws Exception {
        initStack();
        Request.RequestBuilder<String> builder = new Request.RequestBuilder<>();
        builder.setUrl(base + "/missing");
        Result<String> result = new Result<>();
        builder.asType(String.class).enqueue(result);
        await(result);

        assertTrue(result.done);
        assertNull(result.value);
        assertNotNull(result.error);
        assertNotNull(result.error.getNetworkResponse());
        assertEquals(404, result.error.getNetworkResponse().statusCode);
    }
}
