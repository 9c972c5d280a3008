/*
 * Checks that OomUploader sends a dump from a cache folder to a local upload endpoint and then
 * reports the returned storage URL to a QoS endpoint. startServers binds both contexts on one free
 * port and aims api.base.url at it. The test writes a tiny file under the dump's name, runs upload
 * and waits for the report. It then checks the multipart body, the reported URL and process name,
 * and that no zip is left in the cache directory.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;
import com.velreren.qyapm.agent.android.monitor.oomtracker.HprofFileInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A heap dump picked for upload is zipped and posted to the upload server, and where the server
 * stored it is reported to QoS; the zip is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class OomUploaderTest {

    private HttpServer server;
    /**
     * Both lists are filled from server threads and read by the test thread, hence copy-on-write.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    @Before
    public void startServers() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/common_upload", ex -> {
            // ISO-8859-1 maps each byte to one char, so the binary zip part survives as text for
            // the contains checks.
            uploads.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // The canned reply's httpInnerUrl is the value the test later expects in the report's
            // tlog.
            byte[] body = "{\"code\":\"A00000\",\"data\":{\"httpInnerUrl\":\"http://store.local/oom/1.zip\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/qos", ex -> {
            reports.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
    public void dumpIsZippedUploadedAndItsPlaceReported() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File dir = new File(app.getCacheDir(), "oom");
        dir.mkdirs();
        // Only a short header string is written, since the test checks transport and naming, not
        // dump contents.
        Files.write(new File(dir, "p2_main_1700000000000_oom.hprof").toPath(), "JAVA PROFILE 1.0.3".getBytes());

        new OomUploader(dir, HprofFileInfo.parseFileName("p2_main_1700000000000_oom.hprof")).upload();
        long end = System.currentTimeMillis() + 30000;
        // Polls on reports rather than uploads because the report is sent after the upload has
        // answered.
        while (reports.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("name=\"file_type\"") && uploads.get(0).contains("zip"));
        JSONObject record = new JSONArray(URLDecoder.decode(reports.get(0).substring("msg=".length()), "UTF-8")).getJSONObject(0);
        assertEquals("http://store.local/oom/1.zip", record.getString("tlog"));
        // pname comes from the file name given to parseFileName, where main follows p2_.
        assertEquals("main", record.getString("pname"));
        assertTrue(!new File(app.getCacheDir(), "oom.zip").exists());
    }
}
