/*
 * Runs a local HTTP server on a free loopback port that serves a freshly encoded PNG at one path
 * and a bodiless 404 at another. It then drives ImageLoaderManager.loadUrlIntoView with Fresco
 * turned off and checks the callback, the view and the server's hit count. Before each test, setUp
 * encodes the bitmap, starts the server and calls ImageLoaderManager.init; tearDown stops the
 * server afterwards. Loads complete off the test thread, so waitFor polls and drains the main
 * looper until the callback fills one of the result holders.
 */
package org.velreren.basecore.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Loading an image into a view through the manager's own loader, over HTTP, with its memory cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest {
    /**
     * Recreated for every test by setUp; binding to port 0 lets the OS choose a free port.
     */
    private HttpServer server;
    /**
     * Counts only requests to the image path, never the 404 path, so a value of 1 after two loads
     * means the second load never reached the network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Scheme, loopback host and chosen port with no trailing slash; the tests append paths that
     * start with a slash.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // A 4 by 2 bitmap whose encoding is only a few bytes; its pixels do not matter, only that
        // the bytes decode as a PNG.
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // A backlog of 0 makes HttpServer use the system default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing.png", exchange -> {
            // A response length of -1 tells HttpServer to send no body, so the loader sees only
            // the status.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Runs before every test with Fresco disabled, so the manager's own loader handles the
        // URL.
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(app).setFrescoEnabled(false).build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs up to 1500 rounds of 20 ms (about 30 s) and stops early once a result is set or failure
     * is non-zero. The sleep lets the loader's worker thread progress, and idle runs what it
     * posted to the main looper, such as the callback. A timeout returns silently and is left to
     * the following assertions; a failure type of 0 cannot be told apart from no failure.
     */
    private static void waitFor(AtomicReference<?> result, AtomicInteger failure) throws InterruptedException {
        for (int i = 0; i < 1500 && result.get() == null && failure.get() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsIntoTheViewAndServesRepeatsFromMemory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        final AtomicInteger failure = new AtomicInteger();
        AbstractImageLoader.LoadCallback callback = new AbstractImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                loaded.set(bitmap);
            }

            @Override
            public void onFailure(int type) {
                failure.set(type);
            }
        };
        ImageLoaderManager.loadUrlIntoView(app, base + "/img.png", view, callback, false);
        waitFor(loaded, failure);
        assertNotNull(loaded.get());
        assertNotNull(view.getDrawable());
        // Exactly one request reached the server for the first load.
        assertEquals(1, hits.get());

        // Cleared so the next waitFor waits for the second callback instead of returning at once
        // on the first bitmap.
        loaded.set(null);
        // A fresh view with the same URL; the hit count staying at 1 shows this bitmap came from
        // the memory cache, not the server.
        ImageLoaderManager.loadUrlIntoView(app, base + "/img.png", new ImageView(app), callback, false);
        waitFor(loaded, failure);
        assertNotNull(loaded.get());
        assertEquals(1, hits.get());
    }

    @Test
    public void reportsHttpErrorsAndMissingUrls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        final AtomicInteger failure = new AtomicInteger();
        AbstractImageLoader.LoadCallback callback = new AbstractImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                loaded.set(bitmap);
            }

            @Override
            public void onFailure(int type) {
                failure.set(type);
            }
        };
        ImageView view = new ImageView(app);
        ImageLoaderManager.loadUrlIntoView(app, base + "/missing.png", view, callback, false);
        waitFor(loaded, failure);
        // The 404 is reported as failure type 2, and no drawable is set on the view.
        assertEquals(2, failure.get());
        assertNull(view.getDrawable());

        // Checked right after the call with no waiting, so an empty URL is reported as -1
        // synchronously on the calling thread, overwriting the earlier 2.
        ImageLoaderManager.loadUrlIntoView(app, "", view, callback, false);
        assertEquals(-1, failure.get());
    }
}
