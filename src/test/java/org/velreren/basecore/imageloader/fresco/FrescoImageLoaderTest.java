package org.velreren.basecore.imageloader.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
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
 * Job: load an image into a view through ImageLoaderManager, set up as PassportBootstrap does after the user's consent
 * (Fresco back end): a picture of the stand-in server reaches the view, and a repeat comes from the loader's memory
 * cache; a drawee view (loadView, no callback) gets it through Fresco's controller. (Fresco decodes into a pooled
 * bitmap: the host's BitmapFactory reuses it, as a phone's does.)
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
        server.stop();
    }

    @Test
    public void loadsAServedPictureIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what PassportBootstrap.initImageLoader does when the app starts its SDKs (initSdks runs once a process, so
        // only the app-start tests call it)
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(app).setFrescoEnabled(true).build());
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

    @Test
    public void aDraweeViewShowsThePictureOfItsTag() throws Exception {
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(RuntimeEnvironment.getApplication()).setFrescoEnabled(true).build());
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        SimpleDraweeView view = new SimpleDraweeView(host.get());
        host.get().setContentView(view);
        host.start().resume().visible();
        // the window shows, as a phone's window manager tells it (Robolectric leaves it GONE, and a drawee whose
        // window is hidden never starts its request)
        host.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        view.setTag("http://127.0.0.1:" + server.port() + "/img/banner.png");
        ImageLoaderManager.loadView(view); // no callback: Fresco's drawee controller loads it
        long end = System.currentTimeMillis() + 20000;
        while (!view.getHierarchy().hasImage() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getHierarchy().hasImage());
        host.pause().stop().destroy();
    }
}
