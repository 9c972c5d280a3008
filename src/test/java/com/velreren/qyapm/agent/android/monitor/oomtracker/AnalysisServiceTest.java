/*
 * Feeds a hand-built heap dump to AnalysisService and checks what reaches a local HTTP server that
 * stands in for the report endpoint. startReportServer must run first so that api.base.url names a
 * live port. The test then starts the service with the dump's path and polls the shared posts list
 * until a report lands. It decodes the form body to check the report text, the recorded dump size
 * and that the dump file is gone. writeDump builds the dump in memory with the string helper
 * before writing it to disk.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;
import com.velreren.qyapm.agent.config.AgentConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A heap dump handed to the analysis service (off Wi-Fi, so it is analysed on the device): the
 * dump is parsed, the object that keeps the most alive is traced to its GC root, the leak report
 * is posted to the QoS server, and the dump is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServiceTest {

    private HttpServer server;
    /**
     * Copy-on-write because the server's handler threads append while the test thread polls and
     * reads the list.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @Before
    public void startReportServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // Points api.base.url at this server's root, with a trailing slash, so the service's
        // report lands in posts; stop clears it so it does not leak into later tests.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    @Test
    public void heapDumpIsAnalysedAndTheLeakReported() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        AgentConfig.setContext(app);
        File dump = new File(app.getCacheDir(), "p1_com.iqiyi.mall.fanfan_1700000000000_oom.hprof");
        writeDump(dump);
        // Read before the service runs, because the dump is expected to be deleted and a missing
        // file reports length 0.
        long dumpSize = dump.length();

        Intent intent = new Intent(app, AnalysisService.class).setAction("start_analysis_task")
                .putExtra("hprof_path", dump.getAbsolutePath());
        Robolectric.buildService(AnalysisService.class, intent).create().startCommand(0, 1);
        // Analysis finishes off the test thread, so this polls every 20 ms for up to 30 s; on
        // timeout the size check below fails.
        long end = System.currentTimeMillis() + 30000;
        while (posts.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertEquals(1, posts.size());
        // The body is msg= followed by a URL-encoded JSON array; the prefix is cut, the rest
        // decoded, and the first record read.
        JSONObject record = new JSONArray(URLDecoder.decode(posts.get(0).substring("msg=".length()), "UTF-8")).getJSONObject(0);
        assertEquals("1", record.getString("tstat"));
        String report = record.getString("tlog");
        assertTrue(report, report.contains("GC ROOT com.example.ImageCache"));
        // The three 20000-byte arrays alone hold 60000 bytes, about 58.6 KiB, which the report is
        // expected to show as 58kb.
        assertTrue(report, report.startsWith("Total Retain Size: 58kb"));
        assertEquals(dumpSize, record.getLong("hsize"));
        assertFalse(dump.exists());
    }

    /**
     * A class held by a sticky-class root, whose static sInstance holds an instance whose items
     * field holds an Object[3] of three 20000-byte arrays.
     */
    private static void writeDump(File file) throws IOException {
        // The whole file is built in memory and written at the end, so nothing reaches disk until
        // the bytes are complete.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("JAVA PROFILE 1.0.3\0".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(4);
        out.writeLong(0);
        string(out, 1, "com/example/ImageCache");
        string(out, 2, "sInstance");
        string(out, 3, "items");
        out.writeByte(0x02);
        out.writeInt(0);
        out.writeInt(16);
        out.writeInt(1);
        out.writeInt(100);
        out.writeInt(0);
        out.writeInt(1);

        // Heap records go to their own buffer because their total length has to be written ahead
        // of them, and heap.size() is only known once they are all written.
        ByteArrayOutputStream heap = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(heap);
        h.writeByte(0x05);
        h.writeInt(100);
        h.writeByte(0x20);
        h.writeInt(100);
        h.writeInt(0);
        for (int i = 0; i < 6; i++) {
            h.writeInt(0);
        }
        h.writeInt(4);
        h.writeShort(0);
        h.writeShort(1);
        h.writeInt(2);
        h.writeByte(2);
        h.writeInt(200);
        h.writeShort(1);
        h.writeInt(3);
        h.writeByte(2);
        h.writeByte(0x21);
        h.writeInt(200);
        h.writeInt(0);
        h.writeInt(100);
        h.writeInt(4);
        h.writeInt(300);
        h.writeByte(0x22);
        h.writeInt(300);
        h.writeInt(0);
        h.writeInt(3);
        h.writeInt(0);
        for (int id = 400; id < 403; id++) {
            h.writeInt(id);
        }
        for (int id = 400; id < 403; id++) {
            h.writeByte(0x23);
            h.writeInt(id);
            h.writeInt(0);
            h.writeInt(20000);
            h.writeByte(8);
            h.write(new byte[20000]);
        }
        out.writeByte(0x1C);
        out.writeInt(0);
        out.writeInt(heap.size());
        heap.writeTo(out);
        out.writeByte(0x2C);
        out.writeInt(0);
        out.writeInt(0);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bytes.writeTo(fos);
        }
    }

    private static void string(DataOutputStream out, int id, String text) throws IOException {
        // The record's length counts the 4-byte id plus the UTF-8 bytes, so items gives 4 + 5 = 9.
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(0x01);
        out.writeInt(0);
        out.writeInt(4 + utf8.length);
        out.writeInt(id);
        out.write(utf8);
    }
}
