/*
 * Tests the direct small-file upload against a local HTTP server. Before each test a server starts
 * on a free port, records each request's method, URI and body size, answers every request with one
 * fixed JSON body naming file id f1, and is set as the api.base.url system property. The first
 * test writes a 1024-byte file, queues it through UploadHelper and pumps the main looper until the
 * listener reports. The second runs a SmallFileUploader with no upload listener and checks that
 * its failure reaches the result listener.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.upload.callback.UploadListener;
import app.upload.callback2.UploadResultListener;
import app.upload.task.SmallFileUploader;

/**
 * The direct upload (what UploadMatterPresenter starts): the file goes to the upload server with its
 * MD5, and the server's file id and share URL come back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    /**
     * Created in startUploadServer and stopped in stop for each test; port 0 lets the system pick
     * a free port.
     */
    private HttpServer server;
    /**
     * Written from the server's handler thread and read by the test thread, hence a copy-on-write
     * list; each entry reads like "POST /upload?...".
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Body lengths in the same order as requests; the body is read fully before the answer is
     * sent.
     */
    private final List<Integer> bodySizes = new CopyOnWriteArrayList<>();

    @Before
    public void startUploadServer() throws Exception {
        // The cloud upload server's part: keeps what it is sent and answers with the stored file's id.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any endpoint the uploader calls gets the same
        // answer.
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            bodySizes.add(ex.getRequestBody().readAllBytes().length);
            byte[] out = "{\"data\":{\"share_url\":\"http://127.0.0.1/s/f1\",\"file_id\":\"f1\",\"file_path\":\"/files/f1\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Set after start, because only then is the chosen port known.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        // Cleared so that later tests in the same JVM do not aim at this stopped server.
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    @Test
    public void smallFileIsUploadedAndItsIdComesBack() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        UploadData data = new UploadData();
        data.setLocalfilePath(file.getAbsolutePath());
        data.setObserverKey(file.getAbsolutePath());
        data.setUploadStrategy(1);
        data.setFileType("jpg");
        data.setBusiType("image");
        data.setAccessToken("token-1");

        // One-element arrays let the anonymous listener hand its result to the test thread.
        final UploadResult[] result = new UploadResult[1];
        final String[] failure = new String[1];
        UploadHelper.getInstance().addTask(context, data, new UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(UploadData uploadData, UploadResult uploadResult) {
                result[0] = uploadResult;
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                failure[0] = errorCode + " " + errorMessage;
            }
        });
        // Polls for up to 30 seconds, running queued main-looper work and then sleeping 20 ms so
        // the upload thread can move on, until success or failure arrives.
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && failure[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Checked first so that a failure shows its code and message instead of a null pointer on
        // result[0].
        assertEquals(null, failure[0]);
        assertEquals("f1", result[0].getFileID());
        assertEquals("http://127.0.0.1/s/f1", result[0].getShareURL());
        String upload = requests.get(0);
        assertTrue(upload, upload.startsWith("POST /upload?"));
        assertTrue(upload, upload.contains("file_md5=0f343b0931126a20f133d67c2b018a3b"));
        // The body must be larger than the 1024 file bytes, so the request carries more than the
        // raw file.
        assertTrue(bodySizes.get(0) > 1024);
    }

    @Test
    public void uploaderWithoutListenerReportsItsFailureOnlyToTheResultListener() {
        UploadData data = new UploadData();
        // A relative path the test never creates, so the uploader has no file to read.
        data.setLocalfilePath("photo.jpg");
        data.setFileType("jpg");
        final int[] code = new int[1];
        // Both listener slots before the result listener are null, so the failure can only come
        // back through notifyFailure.
        new SmallFileUploader(ApplicationProvider.getApplicationContext(), data, null, null, new UploadResultListener() {
            @Override
            public void notifyResult(UploadData uploadData, UploadResult uploadResult, String log) {
            }

            @Override
            public void notifyFailure(UploadData uploadData, UploadResult uploadResult, String log, int errorCode) {
                code[0] = errorCode;
            }
        }).start();
        shadowOf(Looper.getMainLooper()).idle();

        // The code stays 0 unless notifyFailure ran, so this also proves that it was called.
        assertEquals(102, code[0]);
    }
}
