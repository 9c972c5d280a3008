/*
 * Reports one business exception and reads it back from a local server seeded from
 * stubs/server/seed.json. The server starts on a free port, and api.base.url is pointed at it
 * before QYBizExceptionInitializer is initialised with the CrashReporter instance. The report is
 * then built and sent. The test polls the server's rn() reports until one arrives, then decodes
 * its body and checks the crash type and stack.
 */
package org.velreren.android.bizexception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualafen.crashreporter.CrashReporter;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** A business exception built by the app is classified and reported to the report server (the stand-in server keeps it). */
@RunWith(RobolectricTestRunner.class)
public class BizExceptionBuilderTest {

    private StandInServer standIn;

    /**
     * Clears the base URL and stops the server after every test; standIn is null if the test
     * failed before the server started.
     */
    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void bizExceptionIsReportedToTheServer() throws Exception {
        standIn = new StandInServer(new InputStreamReader(
                new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)).start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + standIn.port() + "/");
        QYBizExceptionInitializer.getInstance().init(CrashReporter.getInstance());

        BizExceptionBuilder.create()
                .setCategory("react")
                .setTag("rn_home")
                .setKey("{'bizId':'home'}")
                .setLimits(1, 1)
                .setThrowable(new IllegalStateException("bad state"), false)
                .report();

        // The report arrives asynchronously, so this polls every 50 ms for at most 30 s; exactly
        // one report is then required, so a duplicate also fails.
        long end = System.currentTimeMillis() + 30000;
        while (standIn.rn().reports().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, standIn.rn().reports().size());
        // Everything before a report's first newline is dropped, and the rest is the form body,
        // whose value after msg= is URL-decoded into the JSON that was sent.
        String body = standIn.rn().reports().get(0).split("\\n", 2)[1];
        JSONObject sent = new JSONObject(URLDecoder.decode(body.substring("msg=".length()), "UTF-8"));
        assertEquals("biz", sent.getString("CrashType"));
        assertTrue(sent.getString("CrashStack"), sent.getString("CrashStack").contains("QYBizException"));
        assertTrue(sent.getString("CrashStack"), sent.getString("CrashStack").contains("bad state"));
    }
}
