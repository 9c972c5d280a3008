package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.iqiyi.mall.fanfan.startup.pingback.PingbackBootstrap;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.login.PwdLoginPresenterImpl;
import com.iqiyi.passportsdk.login.PwdLoginView;
import com.iqiyi.passportsdk.utils.UiMessageUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import okhttp3.FormBody;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.pingback.factory.PingbackFactory;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.util.SessionManager;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Pingback started as the app starts it (PingbackBootstrap, base URL from the app's
 * api.base.url setting, pointed at the stand-in server) sends at its start what was kept while offline
 * and loads the event schema from the server; an act pingback then reaches the server with only the
 * fields the schema lets through, as do a login page's show and click (PingbackSender). A failed login
 * request's statistic (StatisticsLogger) reaches it as a QoS statistic with the request's fields.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts pingback (a process does once), the second finds it started
public class PingbackDeliveryTest extends PassportStandInTestBase {

    @After
    public void tearDown() throws Exception {
        closeAccountScreen();
        LiteAccountProxy.delegate = null;
        System.clearProperty("api.base.url");
    }

    /** Lets the app's clock move on (the manager's start is put off by 5 s) until the pingback is found, at most 60 s. */
    private static <T> T await(Supplier<T> found) throws Exception {
        T result = found.get();
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); result == null && System.nanoTime() < end; result = found.get()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return result;
    }

    /** The first act pingback the server received with all the given fields, or null. */
    private Map<String, String> act(String... fields) {
        for (Map<String, String> pingback : server.pingback().received("/v5/alt/act")) {
            boolean match = true;
            for (int i = 0; i < fields.length; i += 2) {
                match &= fields[i + 1].equals(pingback.get(fields[i]));
            }
            if (match) {
                return pingback;
            }
        }
        return null;
    }

    @Test
    public void startedPingbackSendsWhatWasKeptOfflineAndFiltersBySchema() throws Exception {
        server.pingback().publishSchema("2_22_401", JsonParser.parseString(
                "{\"v\":\"7\",\"e\":[{\"t\":\"20\",\"nf\":[{\"k\":\"t\"},{\"k\":\"rpage\"},{\"k\":\"block\"},{\"k\":\"rseat\"}]}]}").getAsJsonObject());
        System.setProperty("api.base.url", base + "/");
        Application app = ApplicationProvider.getApplicationContext();
        PingbackBootstrap.init(app); // the first test: pingback starts here, once a process
        PingbackManager manager = PingbackManagerFactory.getManager(app.getPackageName());
        // Offline, a pingback is kept on the device; the manager's start sends what was kept.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Map<String, String> offline = new HashMap<>();
        offline.put("rpage", "offline");
        PingbackDataSource store = PingbackRegistry.getInstance().getCacheDb();
        int kept = store.count();
        manager.send(PingbackFactory.createActPingback("21", offline));
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); store.count() == kept && System.nanoTime() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(kept + 1, store.count());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        File schemaCache = new File(app.getFilesDir(), "pb_schema_2_22_401");
        await(() -> schemaCache.exists() ? schemaCache : null);
        assertTrue("schema not loaded", schemaCache.exists());

        Map<String, String> params = new HashMap<>();
        params.put("rpage", "home");
        params.put("unlisted", "x");
        // the manager the app's start registered (under the package name)
        manager.send(PingbackFactory.createActPingback("20", params));

        assertNotNull("pingback kept offline not delivered", await(() -> act("t", "21", "rpage", "offline")));
        Map<String, String> request = await(() -> act("t", "20", "rpage", "home"));
        assertNotNull("pingback not delivered", request);
        assertEquals("7", request.get("pbv"));
        assertFalse(request.toString(), request.containsKey("unlisted"));

        // The lite login page, opened the app's way, shows and its change-account link is tapped.
        startAccountScreen();
        LoginImplInitializer.init(); // the lite screen's handler, as the SDK's start installs it
        openLiteSmsLogin().destroy();

        assertNotNull("login page show not delivered", await(() -> act("t", "21", "rpage", "pssdkhf-oc")));
        Map<String, String> click = await(() -> act("t", "20", "rseat", "pssdkhf-oc-sw"));
        assertNotNull("login page click not delivered", click);
        assertEquals("pssdkhf-oc", click.get("rpage"));
        assertEquals("Passport", click.get("block"));
        assertEquals("7", click.get("pbv"));
    }

    /** A session past its full length: the next resume starts one new session, the resumes after it stay in it. */
    @Test
    public void theSessionPastItsLengthRenewsOnceNotAtEachResume() throws Exception {
        System.setProperty("api.base.url", base + "/");
        if (!PingbackGlobal.hasManager()) { // run alone
            PingbackBootstrap.init(ApplicationProvider.getApplicationContext());
        }
        PingbackConfig.setSidTotal(1);
        try {
            SessionManager.getSessionBundle(); // the session has begun
            Thread.sleep(1100);
            int seq = SessionManager.getSessionBundle().getInt("session_seq");
            SessionManager.recordResumeTime();
            SessionManager.recordResumeTime();
            assertEquals(seq + 1, SessionManager.getSessionBundle().getInt("session_seq"));
        } finally {
            PingbackConfig.setSidTotal(24 * 60 * 60);
        }
    }

    /** A wrong password at login: the failed request reaches the server as a statistic (QoS) with its fields, not as a click. */
    @Test
    public void wrongPasswordAtLoginDeliversTheFailedRequestsStatistic() throws Exception {
        System.setProperty("api.base.url", base + "/");
        Application app = ApplicationProvider.getApplicationContext();
        if (!PingbackGlobal.hasManager()) { // run alone
            PingbackBootstrap.init(app);
        }
        // the passport module, as the app's start registers it (PassportBootstrap)
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, PassportModuleV2.getPassportExtraModule());
        post("/apis/user/real_register.action", new FormBody.Builder().add("cellphoneNumber", "13900139002").add("passwd", "secret-1").build());
        AtomicReference<String> code = new AtomicReference<>();
        new PwdLoginPresenterImpl((PwdLoginView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PwdLoginView.class},
                (page, method, args) -> {
                    if ("onLoginError".equals(method.getName())) {
                        UiMessageUtils.reportErrorCode("pssdkhf-psph", (String) args[0]); // as the login page reports it
                        code.set((String) args[0]);
                    }
                    return null;
                }))
                .login("86", "13900139002", "secret-2");
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); code.get() == null && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle(); // the page answers as soon as the answer is in, as on a phone
        }
        assertNotNull(code.get());

        Supplier<List<Map<String, String>>> statistics = () -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> pingback : server.pingback().received("/v5/alt/qos")) {
                if (code.get().equals(pingback.get("ec")) && "11".equals(pingback.get("t"))) {
                    found.add(pingback);
                }
            }
            return found;
        };
        assertNotNull("statistic not delivered", await(() -> statistics.get().isEmpty() ? null : code));
        // the page's pingback, sent after it, takes no second copy of the guaranteed statistic along
        assertNotNull("page's code not delivered", await(() -> act("rseat", "psprt_" + code.get())));
        assertEquals(1, statistics.get().size());
        Map<String, String> statistic = statistics.get().get(0);
        assertTrue(statistic.get("uri"), statistic.get("uri").endsWith("/mobile_login.action"));
        assertEquals("200", statistic.get("sc"));
        assertNull(act("t", statistic.get("uri")));
    }
}
