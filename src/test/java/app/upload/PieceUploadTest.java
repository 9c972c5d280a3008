/*
 * Tests the large-file upload against a local HttpServer that plays the cloud upload server.
 * /upload_request answers with file id F9 and the /piece address. Each /piece body is stored under
 * the start offset from its multipart range field, and the reply carries that piece's MD5 and
 * length; /file_info answers F9. The upload helper runs one UploadHelper task and idles the main
 * looper until the listener fires, and received() joins the stored pieces by offset so a test can
 * compare the server's copy with the file. Fields let a test make the server refuse pieces from an
 * offset or answer 503 to the first file-id requests.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.upload.callback.UploadListener;
import app.upload.callback2.UploadResultListener;
import app.upload.task.LargeUploadRequest;

/**
 * The piece upload of a large file: the upload server hands out a file id and a piece address, the
 * file goes up in 300 KB pieces each checked by its MD5, and the finish call completes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PieceUploadTest {

    private HttpServer server;
    /**
     * Accepted pieces keyed by start offset. The TreeMap keeps them in offset order for
     * received(), and a piece sent again for the same offset replaces the earlier one. Access is
     * synchronized because the server thread writes while the test thread reads.
     */
    private final Map<Long, byte[]> pieces = new TreeMap<>();
    private String pieceUrl;
    /**
     * Pieces starting at or past this offset get code A99999 and are not stored; Long.MAX_VALUE
     * refuses none. It is volatile because the test thread sets it and the server thread reads it.
     */
    private volatile long rejectFrom = Long.MAX_VALUE;
    private volatile int fileRequests;
    /**
     * The first busyFileRequests calls to /upload_request, counted by fileRequests, get status
     * 503. With 2, calls 1 and 2 get 503 and call 3 gets 200; the JSON body is sent either way.
     */
    private volatile int busyFileRequests;

    @Before
    public void startUploadServer() throws Exception {
        // The cloud upload server's part: keeps each accepted piece by its start offset.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Port 0 let the system pick a free port, so the real port is read back for the piece
        // address and for the api.base.url property, which stop() clears.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        pieceUrl = base + "piece";
        System.setProperty("api.base.url", base);
    }

    @After
    public void stop() {
        System.clearProperty("api.base.url");
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String answer = "{}";
        int status = 200;
        if (path.equals("/upload_request")) {
            fileRequests++;
            status = fileRequests <= busyFileRequests ? 503 : 200;
            answer = "{\"code\":\"A00000\",\"data\":{\"file_id\":\"F9\",\"upload_url\":\"" + pieceUrl + "\"}}";
        } else if (path.equals("/piece")) {
            // ISO-8859-1 maps every byte to one char and back, so the binary file part survives
            // the string regexes and is recovered byte for byte.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String range = field(text, "range");
            byte[] data = fileContent(text);
            // The range field has the form start-end, and only the number before the dash is kept;
            // a value beginning "307200-" gives 307200.
            long start = Long.parseLong(range.substring(0, range.indexOf('-')));
            if (start >= rejectFrom) {
                answer = "{\"code\":\"A99999\"}";
            } else {
                synchronized (pieces) {
                    pieces.put(start, data);
                }
                // Echoes the file id and returns the MD5 and the byte count of the data as
                // received, which the client can compare with the piece it sent.
                answer = "{\"code\":\"A00000\",\"file_id\":\"" + field(text, "file_id") + "\",\"range_md5\":\"" + md5(data)
                    + "\",\"file_range_accepted\":" + data.length + "}";
            }
        } else if (path.equals("/file_info")) {
            answer = "{\"code\":\"A00000\",\"data\":\"F9\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String field(String multipart, String name) {
        // Finds the part whose header names this field, skips the rest of that line and any
        // further header lines up to the blank line, and returns the value's first line; without a
        // match it returns an empty string.
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n([^\\r]*)\\r\\n").matcher(multipart);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] fileContent(String multipart) {
        // Matches the file part's headers up to the blank line; the content then runs to the next
        // CRLF followed by "--", where the boundary line starts. A body with no file part gives an
        // empty array.
        Matcher m = Pattern.compile("name=\"file\"; filename=\"file\"\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n", Pattern.DOTALL).matcher(multipart);
        if (!m.find()) {
            return new byte[0];
        }
        int end = multipart.indexOf("\r\n--", m.end());
        return multipart.substring(m.end(), end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String md5(byte[] data) {
        try {
            // Signum 1 reads the digest as positive, and %032x restores the leading zeros
            // BigInteger drops, always giving 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] content(int size) {
        byte[] content = new byte[size];
        for (int i = 0; i < content.length; i++) {
            // Byte i is 'a' + i % 26, so byte 0 is 'a', byte 25 is 'z' and byte 27 is 'b'.
            content[i] = (byte) ('a' + i % 26);
        }
        return content;
    }

    private static File write(Context context, String name, byte[] content) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Uploads the file in pieces; the result, or the failure as "code message". */
    private static Object upload(Context context, File file, int strategy) throws InterruptedException {
        UploadData data = new UploadData();
        data.setLocalfilePath(file.getAbsolutePath());
        data.setObserverKey(file.getAbsolutePath());
        // The strategy is passed through unchanged; the tests use 2, and 2 | 32768 for the runs
        // that resume.
        data.setUploadStrategy(strategy);
        data.setFileType("mp4");
        data.setBusiType("video");
        data.setAuthToken("auth-1");

        // One-element arrays let the anonymous listener hand its outcome back to this method.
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
        // Polls for up to 30 seconds, idling the main looper each round so callbacks posted there
        // run, and sleeping 20 ms so other threads, such as the server's, can progress.
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && failure[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A failure wins over a result; if neither arrives in time, null is returned and the test
        // fails where it first uses the value.
        return failure[0] != null ? failure[0] : result[0];
    }

    private byte[] received() {
        // Appends the pieces in ascending offset order into a growing copy.
        byte[] joined = new byte[0];
        synchronized (pieces) {
            for (byte[] piece : pieces.values()) {
                byte[] next = Arrays.copyOf(joined, joined.length + piece.length);
                System.arraycopy(piece, 0, next, joined.length, piece.length);
                joined = next;
            }
        }
        return joined;
    }

    @Test
    public void largeFileGoesUpInCheckedPieces() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // 700000 bytes in 307200-byte pieces make 307200 + 307200 + 85600, hence three stored
        // pieces.
        byte[] content = content(700000);
        File file = write(context, "clip.mp4", content);

        Object result = upload(context, file, 2);

        assertEquals("F9", ((UploadResult) result).getFileID());
        assertEquals(3, pieces.size());
        assertArrayEquals(content, received());
        assertTrue(file.exists());
    }

    @Test
    public void aLastPieceOfOneByteGoesUpToo() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // A few bytes over one full piece, so a very short last piece must follow the full one.
        byte[] content = content(307202);
        File file = write(context, "short.mp4", content);

        Object result = upload(context, file, 2);

        assertEquals("F9", ((UploadResult) result).getFileID());
        assertArrayEquals(content, received());
    }

    @Test
    public void brokenUploadResumesWhereItStopped() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        byte[] content = content(3500000);
        File file = write(context, "long.mp4", content);
        // 3072000 is 10 × 307200, so the first ten pieces are stored and the eleventh, at offset
        // 3072000, gets A99999; the first run must end as a failure string with ten pieces kept.
        rejectFrom = 3072000L;

        Object first = upload(context, file, 2 | 32768);
        assertTrue(String.valueOf(first), first instanceof String);
        assertEquals(10, pieces.size());

        rejectFrom = Long.MAX_VALUE;
        // The second run, with the same path and strategy, must finish without another
        // /upload_request (fileRequests stays 1) and still leave the joined pieces equal to the
        // whole file.
        Object second = upload(context, file, 2 | 32768);

        assertEquals("F9", ((UploadResult) second).getFileID());
        assertEquals(1, fileRequests);
        assertArrayEquals(content, received());
    }

    @Test
    public void busyServerIsAskedAgainForTheFileId() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = write(context, "busy.mp4", content(307200));
        // Two 503 answers before a 200, so the upload has to ask three times, and fileRequests
        // records that.
        busyFileRequests = 2;

        Object result = upload(context, file, 2);

        assertEquals("F9", ((UploadResult) result).getFileID());
        assertEquals(busyFileRequests + 1, fileRequests);
    }

    @Test
    public void requestWithoutListenerReportsItsFailureOnlyToTheCompletionListener() {
        UploadData data = new UploadData();
        data.setLocalfilePath("clip.mp4");
        data.setFileType("mp4");
        final int[] code = new int[1];
        // Built with null for both middle arguments and only an UploadResultListener, so the
        // failure code can reach notifyFailure alone.
        new LargeUploadRequest(ApplicationProvider.getApplicationContext(), data, null, null, new UploadResultListener() {
            @Override
            public void notifyResult(UploadData uploadData, UploadResult uploadResult, String log) {
            }

            @Override
            public void notifyFailure(UploadData uploadData, UploadResult uploadResult, String log, int errorCode) {
                code[0] = errorCode;
            }
        }).start();
        // The failure must be delivered within one idle of the main looper, with no polling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(102, code[0]);
    }
}
