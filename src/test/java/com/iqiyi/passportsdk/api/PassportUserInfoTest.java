package com.iqiyi.passportsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.config.PUserInfo;
import com.iqiyi.passportsdk.config.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/**
 * The logged-in user restored at a start (api.Passport.initUserInfo with the stored authcookie)
 * and refreshed from the stand-in sign-in server, its authcookie renewed once a day; an expired
 * authcookie logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportUserInfoTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        com.iqiyi.mall.fanfan.FanApiTestBase.poseAsAndroidVm(); // its requests may be the first through Retrofit that later pages share
        server = new StandInServer(new StringReader("{}")).start(0);
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        Context context = ApplicationProvider.getApplicationContext();
        Passport.INSTANCE.init(new PassportConfig.Builder(context, "322", "02022001010000000000").build());
        // the cookie file stays in the first test's folder (FileUtils keeps it), which is cleared after that test
        java.io.File cookies = new java.io.File(com.iqiyi.passportsdk.utils.FileUtils.getPassportDirectoryPath());
        for (int i = 0; i < 500 && cookies.exists() && !cookies.equals(context.getExternalCacheDir()); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        com.iqiyi.mall.fanfan.FanApiTestBase.stopPosingAsAndroidVm();
        System.clearProperty(PassportHost.PROPERTY);
        server.stop();
    }

    /** A login made earlier on another screen: what the server handed out then. */
    private String loginOnServer(String phone) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:" + server.port();
        http.newCall(new Request.Builder().url(base + "/apis/phone/secure_send_cellphone_authcode.action")
                .post(new FormBody.Builder().add("cellphoneNumber", phone).build()).build()).execute().close();
        Request login = new Request.Builder().url(base + "/apis/reglogin/cellphone_authcode_login.action")
                .post(new FormBody.Builder().add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build()).build();
        try (okhttp3.Response response = http.newCall(login).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getString("authcookie");
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static long renewals(ShadowApplication app) {
        return app.getBroadcastIntents().stream()
                .filter(intent -> "com.iqiyi.passportsdk.action.RENEW".equals(intent.getAction())).count();
    }

    @Test
    public void renewSendsTheFingerprintItFetched() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AtomicReference<String> sent = new AtomicReference<>();
        com.sun.net.httpserver.HttpServer renewer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        renewer.createContext("/apis/reglogin/renew_authcookie.action", ex -> {
            sent.set(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] answer = "{\"code\":\"A00000\",\"data\":{}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        renewer.start();
        try {
            System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:" + renewer.getAddress().getPort() + "/");
            // the fingerprint an earlier start stored; the renew fetches the device's own again
            PrefUtils.setDfp(context, "dfp-of-an-earlier-start");
            Passport.INSTANCE.init(new PassportConfig.Builder(context, "322", "02022001010000000000").build());
            Passport.INSTANCE.setAuthCookie("cookie-of-the-user");
            Passport.INSTANCE.renew("1234");
            for (int i = 0; i < 500 && sent.get() == null; i++) {
                idle(1);
            }
            AtomicReference<String> fetched = new AtomicReference<>();
            com.iqiyi.security.fingerprint.a_2.a().a(context, new com.iqiyi.security.fingerprint.b.a() {
                public void onSuccess(String dfp) { fetched.set(dfp); }
                public void onFailed(String message) { }
            });
            assertTrue(sent.get(), java.util.Arrays.asList(sent.get().split("&")).contains("dfp=" + fetched.get()));
        } finally {
            renewer.stop(0);
        }
    }

    @Test
    public void storedCookieRestoresTheUserIsRenewedOnceADayAndAnExpiredOneLogsOut() throws Exception {
        String phone = "13700137000";
        Passport.INSTANCE.setAuthCookie(loginOnServer(phone));

        Passport.INSTANCE.initUserInfo();
        PUserInfo user = null;
        for (int i = 0; i < 500 && (user == null || !phone.equals(user.phone)); i++) {
            idle(1);
            user = Passport.INSTANCE.getUserInfo();
        }
        assertEquals(phone, user.phone);

        // The restored user's authcookie is renewed once a day: the start's renew tells the web
        // pages, a second renew the same day does nothing.
        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        for (int i = 0; i < 500 && renewals(app) == 0; i++) {
            idle(1);
        }
        assertEquals(1, renewals(app));
        // the start's check stores the renew date on its io thread after it has said yes
        for (int i = 0; i < 500 && TextUtils.isEmpty(PrefUtils.getRenewDate(ApplicationProvider.getApplicationContext())); i++) {
            idle(1);
        }
        Passport.INSTANCE.renew(user.uid);
        idle(50);
        assertEquals(1, renewals(app));

        Passport.INSTANCE.setAuthCookie("expired-cookie");
        AtomicReference<String> answer = new AtomicReference<>();
        Passport.INSTANCE.userInfo("expired-cookie", null, new IResponseCallback<String>() {
            @Override
            public void onResult(String json) {
                answer.set(json);
            }

            @Override
            public void onFailed(Throwable e) {
                answer.set(e.toString());
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            idle(1);
        }
        assertEquals("A00001", new JSONObject(answer.get()).getString("code"));
        // the logout clears the memory copy, then deletes the stored file: in between the read gives null
        for (int i = 0; i < 500 && !android.text.TextUtils.isEmpty(Passport.INSTANCE.getAuthCookie()); i++) {
            idle(1);
        }
        assertTrue(android.text.TextUtils.isEmpty(Passport.INSTANCE.getAuthCookie()));
    }
}
