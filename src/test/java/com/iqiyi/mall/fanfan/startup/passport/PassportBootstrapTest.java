package com.iqiyi.mall.fanfan.startup.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.FFApplication;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

import java.io.StringReader;

import account.lite.LiteAccountProxy;
import app.login.impl.BridgeConfig;
import app.login.impl.LoginUiImpl;
import app.login.impl.ZalvofenHandler;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/**
 * The login SDK's start (PassportBootstrap.init from the app's initSdks after consent): the
 * configuration objects behind the SDK's interfaces, the login UI and account pages joined, the
 * "passport", "passport_extra" and "fingerprint" modules on the bus; the session cookie the app
 * kept from its last run logs the user in again through the "passport" module; once the server has
 * ended that session, the SDK's check after the start logs the user out, and the app's listener
 * hands cookie changes and the logout to the app's user store, which the payment SDK reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportBootstrapTest {

    private StandInServer server;

    @After
    public void tearDown() {
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
        System.clearProperty(PassportHost.PROPERTY);
        server.stop();
    }

    private String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void startWiresTheSdkAndLogsTheKeptSessionInAgain() throws Exception {
        server = new StandInServer(new StringReader("{}")).start(0);
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        String phone = "13600136000";
        post("/apis/phone/secure_send_cellphone_authcode.action", "cellphoneNumber", phone);
        String cookie = new JSONObject(post("/apis/reglogin/cellphone_authcode_login.action", "cellphoneNumber", phone,
                "authCode", server.passport().smsCode(phone))).getJSONObject("data").getString("authcookie");
        UserInfoGetter.getInstance().setUserAuthCookie(cookie); // what the app kept at its last login

        FFApplication app = ApplicationProvider.getApplicationContext();
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        FFApplication.initSdks(app);
        for (int i = 0; i < 1500 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(AppContext.isLogin());
        assertEquals(cookie, PassportAccountInfo.getAuthCookie());
        assertEquals(app, AppContext.getContext());
        // the payment SDK reads the account through the app's host
        assertTrue(AppGlobals.getInstance().getConfig().getAppProxy().isLogin());
        assertEquals(cookie, AppGlobals.getInstance().getConfig().getAppProxy().getUserAuthCookie());
        assertTrue(AppContext.getAppConfig() instanceof DefaultPassportConfig);
        assertTrue(AppContext.getRouter() instanceof PassportUiHandler);
        assertTrue(LiteAccountProxy.delegate instanceof LoginUiImpl);
        assertNotNull(ZalvofenHandler.factory);
        assertNotNull(BridgeConfig.deviceBridge);
        assertEquals(cookie, ModuleManager.getModule("passport", PassportApi.class).getAuthCookie());
        assertNotNull(ModuleManager.getModule("passport_extra", Object.class));
        assertNotNull(ModuleManager.getModule("fingerprint", Object.class));

        // the session ends on the server (expired): the SDK's own check after the start logs the user out
        post("/apis/user/logout.action", "authcookie", cookie);
        for (int i = 0; i < 3000 && AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(!AppContext.isLogin());
        // the same check fetched the SDK's switches from the sign-in server (its seed turns account management on)
        for (int i = 0; i < 500 && !com.iqiyi.psdk.base.prefs.PassportPrefs.getAccountManage(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(com.iqiyi.psdk.base.prefs.PassportPrefs.getAccountManage());
        assertEquals("", UserInfoGetter.getInstance().getUserAuthCookie());
        assertTrue(!AppGlobals.getInstance().getConfig().getAppProxy().isLogin());
    }
}
