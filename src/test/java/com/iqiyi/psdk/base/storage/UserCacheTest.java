package com.iqiyi.psdk.base.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.velreren.net.adapter.NetManager;
import com.velreren.security.fp.FingerPrintModule;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.db.FakeTableRegistrar;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/**
 * The logged-in user outlives the process: the SDK's start restores the user of the last start
 * from the user table (logged out the first time), a login is written there (its phone protected),
 * and a logout too.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCacheTest {

    private StandInServer server;
    private String base;
    private Context context;
    private PassportConfig config;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new StringReader("{}")).start(0);
        base = "http://127.0.0.1:" + server.port();
        System.setProperty(PassportHost.PROPERTY, base + "/");
        context = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(context);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(context);
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, new BaseCommunication<Object>() {
        });
        // and the device-fingerprint module, which the SDK's common parameters read
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        config = new PassportConfig.Builder().setFunctions(new DefaultPassportConfig()).setPassportApi(new PassportHttpProxy()).build();
        // The provider keeps its database in a static field; a database opened by an earlier test
        // of this JVM lacks the user table, so this test starts with none, as a fresh process does.
        java.lang.reflect.Field helper = QiyiContentProvider.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        // What the app's start does: the user table, then the closing table creates the database.
        new UserTable(context);
        new FakeTableRegistrar(context);
        // a fresh process: no phone typed in at an earlier login page of this JVM
        LoginManager.getInstance().resetState();
    }

    @After
    public void tearDown() {
        System.clearProperty(PassportHost.PROPERTY);
        AppContext.setUserStore(null);
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.PASSPORT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        server.stop();
    }

    private String post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(base + path).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A process start: the memory is empty and the SDK starts again. */
    private void restart() {
        AppContext.logoutSilently();
        PassportSdk.init(context, config, null, true);
    }

    /** Starts again until the user table holds what was written (the write runs on the db queue). */
    private void restartUntil(boolean loggedIn) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            restart();
            if (AppContext.isLogin() == loggedIn) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loginIsRestoredAtTheNextStartAndLogoutToo() throws Exception {
        restart();
        assertFalse(AppContext.isLogin());

        String phone = "13500135000";
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        String cookie = new JSONObject(login).getJSONObject("data").getString("authcookie");
        AtomicReference<String> done = new AtomicReference<>();
        LoginManager.getInstance().loginByAuthCookie(cookie, new AccountCallback() {
            @Override
            public void onSuccess() {
                done.set("ok");
            }

            @Override
            public void onFail(String code, String msg) {
                done.set("fail " + code);
            }

            @Override
            public void onNetError() {
                done.set("neterr");
            }
        });
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ok", done.get());
        String uid = PassportAccountInfo.getUid();

        restartUntil(true);
        assertTrue(AppContext.isLogin());
        assertEquals(cookie, PassportAccountInfo.getAuthCookie());
        assertEquals(uid, PassportAccountInfo.getUid());
        assertEquals(phone, PassportAccountInfo.getPhone());
        // the phone is kept protected in the user table (CipherUtils), not as plain text
        try (android.database.Cursor row = context.getContentResolver().query(QiyiContentProvider.buildUri("user_tbl"),
                new String[]{"phone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertFalse(row.getString(0).contains(phone));
        }

        AppContext.logout();
        restartUntil(false);
        assertFalse(AppContext.isLogin());
    }
}
