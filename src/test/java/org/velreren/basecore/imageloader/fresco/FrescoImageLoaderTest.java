package org.velreren.basecore.imageloader.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.FFApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

/**
 * Job: load an image into a view through ImageLoaderManager, as PassportBootstrap sets it up after the user's consent
 * (Fresco back end): a picture of the stand-in server reaches the view, and a repeat comes from the loader's memory
 * cache. (Fresco decodes into a pooled bitmap: the host's BitmapFactory reuses it, as a phone's does.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class)
public class FrescoImageLoaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            server = new StandInServer(seed).start(0);
        }
    }

    @After
    public void tearDown() {
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
        server.stop();
    }

    @Test
    public void loadsAServedPictureIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false); // the user has agreed: the app starts its SDKs
        FFApplication.initSdks(app);
        ImageView view = new ImageView(app);
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        AtomicInteger failure = new AtomicInteger();
        String url = "http://127.0.0.1:" + server.port() + "/img/avatar.png";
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
        ImageLoaderManager.loadUrlIntoView(app, url, view, callback, false);
        long end = System.currentTimeMillis() + 20000;
        while (loaded.get() == null && failure.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, failure.get());
        assertNotNull(loaded.get());
        assertEquals(96, loaded.get().getWidth());
        assertNotNull(view.getDrawable());
        assertEquals(url, view.getTag()); // the Fresco back end marks the view with the url it loads

        // a repeat is served from the loader's memory cache, at once
        loaded.set(null);
        ImageLoaderManager.loadUrlIntoView(app, url, new ImageView(app), callback, false);
        assertNotNull(loaded.get());
    }
}
