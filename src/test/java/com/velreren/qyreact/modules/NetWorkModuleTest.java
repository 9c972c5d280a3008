package com.velreren.qyreact.modules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StandInServer;

/**
 * Job: HTTP from JS. A page's GET goes through the app's network stack with its params and the
 * promise gets the server's answer; a request the server refuses rejects the promise.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkModuleTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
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
        module.get(JavaOnlyMap.of("url", base + "apis/fanfan/app/star/search.action",
                "params", JavaOnlyMap.of("starName", "周一然")), found);
        found.await();
        assertTrue(String.valueOf(found.value), String.valueOf(found.value).contains("\"starId\":\"1002\""));

        Recorder refused = new Recorder();
        module.get(JavaOnlyMap.of("url", base + "apis/no/such.action"), refused);
        refused.await();
        assertNotNull(refused.error);
    }

    private static class Recorder implements Promise {
        volatile Object value;
        volatile Throwable error;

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
