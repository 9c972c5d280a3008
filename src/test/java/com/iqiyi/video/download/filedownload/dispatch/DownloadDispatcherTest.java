/*
 * Each test starts a loopback JDK HttpServer with fixed contexts, builds a FileDownloadObject
 * pointing at one of them and hands it to DownloadDispatcher. It then polls the shared event list
 * through await until the expected event appears, idling the main looper so posted callbacks run.
 * Assertions check the event order, the file written at the task's path and fields the downloader
 * set on the object. The contexts cover a whole file, group parts that echo their request, ranged
 * resumes, a stalled transfer and, by absence, a 404.
 */
package com.iqiyi.video.download.filedownload.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.video.download.filedownload.bean.GroupTaskInfo;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.callback.GroupDownloadListener;
import com.iqiyi.video.download.filedownload.group.GroupTaskDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A file download through the dispatcher (what the RN container does for a bundle): the file comes
 * down to the task's path and the callback hears start and completion; a task with no id fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDispatcherTest {

    /**
     * These 26 bytes are what the whole-file, resume and slow contexts send; tests compare
     * downloaded files against them byte for byte.
     */
    private static final byte[] BUNDLE = "PK-bundle-bytes-0123456789".getBytes();
    private HttpServer server;
    /**
     * Callbacks may append here from a thread other than the test loop that reads the list, so a
     * copy-on-write list lets await and the assertions read without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final DownloadCallback2 callback = new DownloadCallback2() {
        @Override
        public void onStart(FileDownloadObject object) {
            events.add("start");
        }

        @Override
        public void onDownloading(FileDownloadObject object) {
        }

        @Override
        public void onComplete(FileDownloadObject object) {
            events.add("complete");
        }

        @Override
        public void onError(FileDownloadObject object) {
            // The error info follows the prefix, which is why await matches "error:" as a prefix
            // instead of as an exact event.
            events.add("error:" + object.getErrorInfo());
        }

        @Override
        public void onAbort(FileDownloadObject object) {
            events.add("abort");
        }
    };

    @Before
    public void startFileServer() throws Exception {
        // the downloader starts tasks that are not allowed on mobile data only on Wi-Fi
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 0 lets the OS pick a free port; every URL reads the real one back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rn/bundles/mall.zip", ex -> {
            ex.sendResponseHeaders(200, BUNDLE.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(BUNDLE);
            }
        });
        server.createContext("/part/", ex -> {
            // each file of a group answers with its own name; the downloader asks from byte 0
            byte[] body = (ex.getRequestURI().getPath() + ":" + ex.getRequestHeaders().getFirst("Range")).getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/resume.zip", ex -> {
            // answers a "bytes=N-" range with the rest of the file from byte N
            String range = ex.getRequestHeaders().getFirst("Range");
            // Strips "bytes=" and the trailing dash. For "bytes=10-" it takes substring(6, 8), so
            // from is 10 and the reply is a 206 carrying the last 16 of the 26 bytes. With no
            // Range header it sends all 26 with a 200. Only the open-ended form parses.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            ex.sendResponseHeaders(from == 0 ? 200 : 206, BUNDLE.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(BUNDLE, from, BUNDLE.length - from);
            }
        });
        server.createContext("/slow.zip", ex -> {
            // sends half of the file, then stalls until the test ends
            ex.sendResponseHeaders(200, BUNDLE.length * 2L);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(BUNDLE);
                os.flush();
                Thread.sleep(5000);
            } catch (InterruptedException | IOException ignored) {
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls for up to 30 seconds, idling the main looper on each pass so callbacks posted to it
     * get delivered. An exact match on last ends the wait, except that "error:" ends it on any
     * event containing that text. On timeout it returns quietly, and the test's own assertions
     * fail instead.
     */
    private void await(String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains(last) && !(last.equals("error:") && events.toString().contains("error:"))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void fileIsDownloadedToTheTaskPath() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File target = new File(app.getFilesDir(), "rn/mall.zip_tmp");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/rn/bundles/mall.zip")
                .fileName("mall.bundle_tmp")
                .filePath(target.getAbsolutePath())
                .bizType(2)
                .build();

        // This is the jump-queue entry point; the test later checks that it set supportJumpQueue
        // on the object's download config.
        DownloadDispatcher.addTaskWithJumpQueue(app, object, callback);
        await("complete");

        assertEquals("start", events.get(0));
        assertEquals("complete", events.get(events.size() - 1));
        assertTrue(object.getDownloadConfig().supportJumpQueue);
        assertArrayEquals(BUNDLE, Files.readAllBytes(target.toPath()));
        assertEquals(100f, object.getDownloadPercent(), 0.01f);
    }

    @Test
    public void pluginTypeFileIsReportedAndCompletes() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File target = new File(app.getFilesDir(), "plugin/mall.zip");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://localhost:" + server.getAddress().getPort() + "/rn/bundles/mall.zip")
                .filePath(target.getAbsolutePath()).build();
        // Set on the config after build and before the task is queued, so the value is in place
        // when the dispatcher receives the task.
        object.getDownloadConfig().type = 1001;

        DownloadDispatcher.addTask(app, object, callback);
        await("complete");

        assertEquals("complete", events.get(events.size() - 1));
        assertArrayEquals(BUNDLE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancelledTaskIsAbortedAndLeavesNoFile() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File target = new File(app.getFilesDir(), "rn/slow.zip_tmp");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.zip")
                .filePath(target.getAbsolutePath())
                .build();

        DownloadDispatcher.addTask(app, object, callback);
        // Waits for the start event, then sleeps 300 ms so the transfer from /slow.zip is under
        // way before the cancel by id.
        await("start");
        Thread.sleep(300);
        DownloadDispatcher.cancelTask(object.getId());
        await("abort");

        assertEquals("abort", events.get(events.size() - 1));
        // The downloading-path file is polled for up to 30 seconds rather than checked once, so
        // its removal need not have happened by the time the abort event arrives.
        long end = System.currentTimeMillis() + 30000;
        File partial = new File(object.getDownloadingPath());
        while (partial.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(!target.exists() && !partial.exists());
    }

    @Test
    public void groupIsReportedCompleteWhenEveryFileIs() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/part/";
        List<FileDownloadObject> group = Arrays.asList(
                new FileDownloadObject.Builder().url(base + "a").groupName("skin")
                        .filePath(new File(app.getFilesDir(), "skin/a").getAbsolutePath()).build(),
                new FileDownloadObject.Builder().url(base + "b").groupName("skin")
                        .filePath(new File(app.getFilesDir(), "skin/b").getAbsolutePath()).build());
        final List<GroupTaskInfo> done = new CopyOnWriteArrayList<>();
        // The group listener is registered before any task is added, and each task is added with a
        // null callback. The only entries in events therefore come from the group listener, and
        // the equality check below also shows that no group error fired.
        GroupTaskDownloader.downloadGroup(group, new GroupDownloadListener() {
            @Override
            public void onStatusChanged(GroupTaskInfo info) {
            }

            @Override
            public void onDownloading(GroupTaskInfo info) {
            }

            @Override
            public void onComplete(GroupTaskInfo info) {
                done.add(info);
                events.add("group complete");
            }

            @Override
            public void onError(GroupTaskInfo info) {
                events.add("group error");
            }
        });
        for (FileDownloadObject object : group) {
            DownloadDispatcher.addTask(app, object, null);
        }
        await("group complete");

        assertEquals(Arrays.asList("group complete"), events);
        // Both files of the group are counted in the single completion report.
        assertEquals(2, done.get(0).getCompleteCount());
        assertEquals("/part/b:bytes=0-", new String(Files.readAllBytes(new File(app.getFilesDir(), "skin/b").toPath())));
    }

    @Test
    public void multiLinkSwitchDownloadsThroughTheMultiLinkConnector() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Set before the task is added so this download goes through the connector the switch
        // selects. It is cleared after the wait so later tests in the JVM see an empty value.
        SharedPrefs.putString(app, "download_networklib", "2");
        File target = new File(app.getFilesDir(), "two/links.zip");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/rn/bundles/mall.zip")
                .filePath(target.getAbsolutePath()).bizType(3).build();

        DownloadDispatcher.addTask(app, object, callback);
        await("complete");
        SharedPrefs.putString(app, "download_networklib", "");

        assertEquals(33, object.getDownWay());
        assertArrayEquals(BUNDLE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void partlyDownloadedFileIsResumedFromItsLastByte() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File target = new File(app.getFilesDir(), "resume/file.zip");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/resume.zip")
                .filePath(target.getAbsolutePath()).build();
        // The first 10 bytes written to the downloading path act as an earlier partial download.
        // The downloader is expected to ask for "bytes=10-", get a 206 with the other 16 bytes,
        // and leave all 26 at the target with the part file gone.
        target.getParentFile().mkdirs();
        Files.write(new File(object.getDownloadingPath()).toPath(), Arrays.copyOf(BUNDLE, 10));

        DownloadDispatcher.addTask(app, object, callback);
        await("complete");

        assertArrayEquals(BUNDLE, Files.readAllBytes(target.toPath()));
        assertTrue(!new File(object.getDownloadingPath()).exists());
    }

    @Test
    public void aPartFileIsStartedOverWhenTheServerSendsTheWholeFile() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File target = new File(app.getFilesDir(), "whole/mall.zip");
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/rn/bundles/mall.zip")
                .filePath(target.getAbsolutePath()).build();
        target.getParentFile().mkdirs();
        // /rn/bundles/mall.zip ignores Range and always sends all 26 bytes with a 200. The target
        // must therefore hold exactly BUNDLE, 26 bytes and not 10 old plus 26 new, so the part
        // file has to be started over.
        Files.write(new File(object.getDownloadingPath()).toPath(), Arrays.copyOf(BUNDLE, 10));

        DownloadDispatcher.addTask(app, object, callback);
        await("complete");

        assertArrayEquals(BUNDLE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileFailsWithItsHttpStatus() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        FileDownloadObject object = new FileDownloadObject.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip")
                .filePath(new File(app.getFilesDir(), "missing.zip").getAbsolutePath()).build();

        // No context matches /missing.zip, so the JDK server answers 404, which appears at the end
        // of the asserted error code.
        DownloadDispatcher.addTask(app, object, callback);
        await("error:");

        assertEquals("0#10016-404", object.getErrorCode());
    }

    @Test
    public void taskWithoutIdFails() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Built with only a file name, so the object has no URL or path. The error is expected
        // after a single idle of the main looper, with no await.
        FileDownloadObject object = new FileDownloadObject.Builder().fileName("x").build();

        DownloadDispatcher.addTask(app, object, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("error:file id is null", events.get(0));
    }
}
