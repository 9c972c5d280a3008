/*
 * Tests the update check against a local server seeded from stubs/server/seed.json, whose release
 * entry is overwritten with the version under test and the update log "bug fixes". check runs
 * AppUpdater.checkUpdate on a fresh activity and pumps the main looper until the first listener
 * event arrives. Version 9.1.0 must end in "finished" with a showing dialog tagged "dialog" that
 * holds the version and the log. Version 1.0.0 must end in "failed" with no dialog.
 */
package com.iqiyi.appupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The update check (FFMainActivity's job): asks the stand-in update server with the app's version
 * and shows the update dialog with the newer release it announces.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Set by startServer and may still be null if a test fails earlier, hence the null check in
     * tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(String newVersion) throws Exception {
        // The seed path is relative, so it resolves against the working directory the tests run
        // in.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("release").addProperty("new_version", newVersion);
        seed.getAsJsonObject("release").addProperty("update_log", "bug fixes");
        // Port 0 picks any free port, which port() then reports.
        server = new StandInServer(new StringReader(seed.toString())).start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Returns the listener events in the order they arrive; the tests read only the first.
     */
    private List<String> check(FragmentActivity activity) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        AppUpdater.getInstance().checkUpdate(activity, "", "device-1", new AppUpdater.UpdateListener() {
            @Override
            public void onCheckFinished() {
                events.add("finished");
            }

            @Override
            public void onCheckFailed() {
                events.add("failed");
            }

            @Override
            public void onUpdateConfirmed() {
                events.add("confirmed");
            }
        });
        // Waits up to 30 seconds, idling every 20 ms, until any callback fires; on timeout the
        // list is empty and get(0) throws.
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs work posted along with the event, so the caller sees the fragment
        // manager after that work.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void newerReleaseShowsTheUpdateDialog() throws Exception {
        startServer("9.1.0");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertEquals("finished", check(activity).get(0));
        UpdateDialog dialog = (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        // The version is shown after a "V " prefix.
        assertEquals("V 9.1.0", ((TextView) dialog.getView().findViewById(R.id.tv_newversion)).getText().toString());
        assertEquals("bug fixes", ((TextView) dialog.getView().findViewById(R.id.tv_update_info)).getText().toString());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        startServer("1.0.0");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertEquals("failed", check(activity).get(0));
        // With the release at 1.0.0 no fragment is ever added under the dialog tag.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
