package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.ui.activity.mine.FFUserAgreementActivity;
import com.iqiyi.mall.fanfan.ui.fragment.StarHomeFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import java.io.FileInputStream;
import java.time.Duration;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/**
 * The splash, consent and star search: a first launch opens the user agreement, whose agree
 * button stores the consent, starts the SDKs and opens the star search, where following a star leads on to
 * main on that star's page; a later launch checks the cached
 * splash ad with the server (through ADPresenter, FF-API and the stand-in server), then opens the ad,
 * or the main page when no ad is cached.
 * (initSdks runs once a process: surefire runs this class in a JVM of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class) // the host decodes pictures as a phone does (Fresco reuses its bitmaps)
public class WelcomeActivityTest {
    private static StandInServer server;
    private static String vmName;

    @BeforeClass
    public static void startServer() throws Exception {
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik"); // the host is an Android VM (Retrofit answers on the main thread)
        server = new StandInServer(new InputStreamReader(new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)).start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void forgetConsent() { // the app's preferences outlive this test's Application
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
        AppPrefs.getInstance().remove("KEY_AD_ID");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api.base.url");
        System.setProperty("java.vm.name", vmName);
    }

    /** The activity that the given one started next, by an ARouter route (its interceptor runs on its own thread). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Whether main's star page, where main shows one, has had its star's answer. */
    private static boolean starPageLoaded(FFMainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof StarHomeFragment && ((StarHomeFragment) f).getStarInfo() == null);
    }

    @Test
    public void firstLaunchAsksConsentThenStartsTheSdksAndOpensStarSearch() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent agreement = nextStarted(welcome);
        assertEquals(FFUserAgreementActivity.class.getName(), agreement.getComponent().getClassName());

        FFUserAgreementActivity agree = Robolectric.buildActivity(FFUserAgreementActivity.class, agreement).setup().get();
        agree.findViewById(R.id.tv_agree).performClick();
        assertFalse(AppPrefs.getInstance().getBoolean("KEY_FIRST_LAUNCH", true));
        assertNotNull(DeviceUtil.getDeviceID()); // initSdks ran (its first part: the device id)
        Intent searchPage = nextStarted(agree);
        assertEquals(FFSearchActivity.class.getName(), searchPage.getComponent().getClassName());

        // The star search: the intro clip ends, the user searches a star the server holds; its avatar
        // (served by the server) drops in, a tap on it follows the star, and the search clip leads on to main.
        ActivityController<FFSearchActivity> search = Robolectric.buildActivity(FFSearchActivity.class, searchPage).setup();
        search.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // the window manager's part
        VideoView clip = search.get().findViewById(R.id.vv_player);
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        ((EditText) search.get().findViewById(R.id.edt_input_name)).setText("林夏");
        search.get().findViewById(R.id.btn_search_earth).performClick();
        View found = search.get().findViewById(R.id.ll_search_success);
        View dropping = search.get().findViewById(R.id.search_avatar_animation);
        for (int i = 0; i < 500 && !(found.isShown() && dropping.getVisibility() == View.GONE); i++) { // the answer, the image, a 3 s drop
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(found.isShown());
        assertEquals(View.GONE, dropping.getVisibility());
        search.get().findViewById(R.id.search_avatar).performClick();
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        Intent main = nextStarted(search.get());
        assertEquals(FFMainActivity.class.getName(), main.getComponent().getClassName());
        search.pause().stop().destroy();

        // Main opens on the followed star's tab, and the star page shows that star.
        ActivityController<FFMainActivity> home = Robolectric.buildActivity(FFMainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        StarHomeFragment starPage = (StarHomeFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StarHomeFragment && !f.isHidden()).findFirst().orElse(null);
        assertNotNull(starPage);
        assertEquals("1001", UserInfoGetter.getInstance().getStarId());
        for (int i = 0; i < 500 && starPage.getStarInfo() == null; i++) { // the star page's answer
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("林夏", starPage.getStarInfo().name);
        home.pause().stop().destroy();

        // The follow is the server's: the star is in this device's follow list there.
        StarListResp[] follows = new StarListResp[1];
        new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp list) {
                follows[0] = list;
            }

            @Override
            public void returnFollowStarListFailed(String msg) {
            }
        });
        for (int i = 0; i < 250 && follows[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1001", follows[0].starList.get(0).starId);
    }

    @Test
    public void laterLaunchWithoutASplashAdOpensTheMainPage() throws Exception {
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(FFMainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashBeforeItRoutesOpensNothing() throws Exception {
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause().stop().destroy(); // the user leaves within its first 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(nextStarted(welcome.get()));
    }

    @Test
    public void laterLaunchVerifiesTheCachedSplashAdWithTheServer() throws Exception {
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        // An earlier run's main page fetched the server's launch ad and its picture, and cached it for the splash.
        ActivityController<FFMainActivity> main = Robolectric.buildActivity(FFMainActivity.class).setup();
        for (int i = 0; i < 500 && (AppPrefs.getInstance().getString("KEY_AD_ID", "").isEmpty() || !starPageLoaded(main.get())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.pause().stop().destroy();
        assertEquals("ad-launch-1", AppPrefs.getInstance().getString("KEY_AD_ID", ""));
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.adLoading; i++) { // the answer comes on the main looper
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.adLoading);
        assertTrue(activity.adVerified);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // the route, through the ARouter table
        assertEquals(FFAdActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithAnAdTheServerNoLongerRunsOpensTheMainPage() throws Exception {
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        AppPrefs.getInstance().putString("KEY_AD_ID", "ad-ended"); // cached by an earlier run, not the server's launch ad now
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.adLoading; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.adVerified);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(FFMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
