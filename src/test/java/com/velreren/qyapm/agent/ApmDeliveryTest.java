package com.velreren.qyapm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velreren.qyapm.agent.android.model.OomReportModel;
import com.velreren.qyapm.agent.config.context.ContextHolder;
import com.velreren.qyapm.agent.network.TaskQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APM collection and delivery: a memory report queued on the agent's task queue is dispatched to its
 * collector and posted as a QoS record to the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmDeliveryTest {

    private HttpServer server;
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @Before
    public void startReportServer() throws Exception {
        // The QoS report server's part: keeps each posted body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            posts.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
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
    public void queuedMemoryReportIsPostedToQos() throws Exception {
        Map<String, Object> event = new HashMap<>();
        event.put("pName", "com.iqiyi.mall.fanfan");
        event.put("terror", "OutOfMemoryError");
        event.put("dtm", 120L);
        event.put("ttm", 340L);
        event.put("hSize", 4096L);
        event.put("maxMem", 8192L);
        event.put("patchId", "p7");

        // The dex check as the code sets it (no CRC list asset, empty key): it reports nothing.
        TaskQueue.enqueue(new ContextHolder());
        TaskQueue.enqueue(new OomReportModel("p7", 1000L, "/data/heap.hprof", 3, event));
        long end = System.currentTimeMillis() + 30000;
        while (posts.isEmpty() && System.currentTimeMillis() < end) {
            // a report queued while the first drain was ending waits for the next start, as the app's next report gives it
            TaskQueue.startScheduling();
            Thread.sleep(20);
        }

        assertEquals(1, posts.size());
        String post = posts.get(0);
        assertTrue(post, post.startsWith("/qos msg="));
        JSONObject record = new JSONArray(post.substring("/qos msg=".length())).getJSONObject(0);
        assertEquals("com.iqiyi.mall.fanfan", record.getString("pname"));
        assertEquals(340L, record.getLong("ttm"));
        assertEquals("/data/heap.hprof", record.getString("tstat"));
        assertEquals(3, record.getInt("tcnt"));
    }
}
