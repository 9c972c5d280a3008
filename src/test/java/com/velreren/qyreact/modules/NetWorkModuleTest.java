package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * Job: HTTP from JS. A page's GET goes through the app's network stack with its params and the
 * promise gets the server's answer; a request the server refuses rejects the promise. A full-link
 * request answers JS (through the bridge) with the data and the request's trace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class NetWorkModuleTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The seed path is relative to the working directory, so the tests must run from the
        // module root; the reader is closed right after start returns, so the seed must be read by
        // then.
        try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            // start(0) binds a free port, read through port() when the URLs are built.
            server = new StandInServer(seed).start(0);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void getResolvesWithTheAnswerAndAFailureRejects() throws Exception {
        QyContext.setAppContext(RuntimeEnvironment.getApplication());
        NetWorkModule module = new NetWorkModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        String base = "http://127.0.0.1:" + server.port() + "/";

        Recorder found = new Recorder();
        // The params map carries the query; the seeded search for this name answers with starId
        // 1002.
        module.get(JavaOnlyMap.of("url", base + "apis/fanfan/app/star/search.action",
                "params", JavaOnlyMap.of("starName", "周一然")), found);
        // The promise may be settled from another thread or from the main looper, so await polls
        // instead of asserting straight away.
        found.await();
        assertTrue(String.valueOf(found.value), String.valueOf(found.value).contains("\"starId\":\"1002\""));

        Recorder refused = new Recorder();
        // A path the seed does not define; only the arrival of some rejection is checked, not its
        // message.
        module.get(JavaOnlyMap.of("url", base + "apis/no/such.action"), refused);
        refused.await();
        assertNotNull(refused.error);
    }

    @Test
    public void aFullLinkRequestAnswersWithItsDataAndTrace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        String url = "http://127.0.0.1:" + server.port() + "/apis/fanfan/app/star/search.action";
        Map<String, Object> request = new HashMap<>();
        request.put("url", url);
        // JS numbers cross the bridge as doubles, so the flag is 1.0 rather than 1.
        request.put("fulllink", 1.0);
        request.put("params", Collections.singletonMap("starName", "周一然"));

        // makeNativeMap turns the plain maps into bridge maps, which the shadow classes let run
        // under Robolectric.
        JsBridge.Answer answer = js.call(js.module("QYRNNetWorkModule"), "get", Arguments.makeNativeMap(request));

        assertNotNull(answer);
        // Callback 0 is the one the module answered through; in the device module test, 1 carries
        // a refusal.
        assertEquals(0, answer.callback);
        Map<?, ?> value = (Map<?, ?>) answer.value();
        assertTrue(String.valueOf(value.get("data")), String.valueOf(value.get("data")).contains("\"starId\":\"1002\""));
        Map<?, ?> trace = (Map<?, ?>) ((List<?>) value.get("_tracelogs")).get(0);
        // Only the prefix is checked, so whatever follows the request's URL, such as its params,
        // does not matter.
        assertTrue(String.valueOf(trace.get("url")), String.valueOf(trace.get("url")).startsWith(url));
        assertEquals("GET", trace.get("method"));
    }

    private static class Recorder implements Promise {
        /**
         * volatile because resolve and reject may run on another thread while await reads these
         * fields.
         */
        volatile Object value;
        volatile Throwable error;

        /**
         * Waits up to 10 s, draining the main looper on each pass so posted callbacks run; on
         * timeout it returns quietly and the caller's assertions fail.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (value == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        @Override public void resolve(Object value) { this.value = value; }
        @Override public void reject(Throwable throwable) { error = throwable; }
        @Override public void reject(String code, String message) { error = new Throwable(message); }
        @Override public void reject(String code, Throwable throwable) { error = throwable; }
        @Override public void reject(String code, String message, Throwable throwable) { error = throwable; }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String code, WritableMap userInfo) { error = new Throwable(code); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String code, String message, WritableMap userInfo) { error = new Throwable(message); }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String message) { error = new Throwable(message); }
    }
}
