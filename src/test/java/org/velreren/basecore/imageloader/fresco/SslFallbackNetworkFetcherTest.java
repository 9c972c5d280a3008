/*
 * Generates a self-signed key pair with the JDK's keytool and serves a 12 by 8 PNG over HTTPS
 * using it. It then installs SslFallbackNetworkFetcher into Fresco, giving it a plain OkHttpClient
 * plus a socket factory whose trust managers come from that same keystore. Because the plain
 * client rejects the unknown certificate, the picture can only arrive through the fetcher's retry
 * with the fallback factory. The test polls the main looper until the callback fires, then checks
 * the decoded width, the view's drawable and that the server handled one request.
 */
package org.velreren.basecore.imageloader.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

/**
 * The Fresco back end's SSL fallback: an https picture whose certificate the loader's client does not trust is
 * fetched again with the fallback SSL socket factory (one that trusts it) and reaches the view. The app's start
 * initialises Fresco first (FrescoUtil), so initFresco2 never installs the fetcher there: the test installs it as
 * initFresco2 does, then loads through ImageLoaderManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class)
public class SslFallbackNetworkFetcherTest {
    /**
     * Created inside the test rather than in a setup method, because its TLS context depends on
     * the keystore the test generates.
     */
    private HttpsServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void anHttpsPictureTheClientDoesNotTrustComesThroughTheFallbackFactory() throws Exception {
        // Only the unique temporary path is wanted; the empty file is deleted so keytool creates
        // the keystore at that path itself.
        File keys = File.createTempFile("img", ".p12");
        keys.delete();
        keys.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "img",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2").redirectErrorStream(true).start();
        // keytool's exit code; 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        // Key managers give the server the generated private key and certificate to present during
        // the handshake.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server does not ask
        // clients for certificates.
        serverTls.init(kmf.getKeyManagers(), null, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An all-black 12 by 8 RGB image, encoded in memory; its width is what the final
        // assertions check after Fresco decodes it.
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger served = new AtomicInteger();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The configurator applies serverTls to every accepted connection.
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.createContext("/img/secure.png", ex -> {
            // Counts only requests that got through a handshake and reached the handler.
            served.incrementAndGet();
            ex.sendResponseHeaders(200, png.size());
            png.writeTo(ex.getResponseBody());
            ex.close();
        });
        server.start();
        // Trust built from the same keystore, so the fallback context accepts exactly this
        // self-signed certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext fallbackTls = SSLContext.getInstance("TLS");
        // No key managers, because the client presents no certificate of its own.
        fallbackTls.init(null, tmf.getTrustManagers(), null);

        Application app = RuntimeEnvironment.getApplication();
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(app).build(); // Fresco on
        // Fresco is initialised here, before ImageLoaderManager.init, with the fetcher under test
        // as the pipeline's network fetcher.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setNetworkFetcher(new SslFallbackNetworkFetcher(new OkHttpClient(), fallbackTls.getSocketFactory()))
                .build());
        ImageLoaderManager.init(config);
        ImageView view = new ImageView(app);
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        AtomicInteger failure = new AtomicInteger();
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/img/secure.png";
        ImageLoaderManager.loadUrlIntoView(app, url, view, new AbstractImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                loaded.set(bitmap);
            }

            @Override
            public void onFailure(int type) {
                failure.set(type);
            }
        }, false);
        // A 20 s wall-clock deadline; the loop ends on a bitmap, a non-zero failure code or the
        // deadline.
        long end = System.currentTimeMillis() + 20000;
        while (loaded.get() == null && failure.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked before the bitmap so a reported failure code shows up in the assertion message
        // rather than a bare null.
        assertEquals(0, failure.get());
        assertNotNull(loaded.get());
        assertEquals(12, loaded.get().getWidth());
        assertNotNull(view.getDrawable());
        assertEquals(1, served.get()); // the first handshake was refused before any request
    }
}
