package com.iqiyi.passportsdk;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/** Login SDK tests against the sign-in stand-in: the SDK set up over the app's NetManager, and an SMS sign-in. */
public abstract class PassportStandInTestBase {

    protected StandInServer server;
    protected String base;

    private java.util.Map<Object, Object> otherTestsPrefs;

    /**
     * The app's named preference files (PrefStore) are cached per name: the ones that earlier tests
     * of this JVM wrote are set aside, so these tests see the files of a fresh install, as the app
     * sees them at its first start; they are put back after.
     */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Object, Object> prefStores() throws Exception {
        java.lang.reflect.Field stores = org.velreren.basecore.util.PrefStore.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        return (java.util.Map<Object, Object>) stores.get(null);
    }

    @Before
    public void startPassportStandIn() throws Exception {
        otherTestsPrefs = new java.util.HashMap<>(prefStores());
        prefStores().clear();
        server = new StandInServer(new StringReader("{}")).start(0);
        base = "http://127.0.0.1:" + server.port();
        System.setProperty(PassportHost.PROPERTY, base + "/");
        Context context = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(context);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(context);
        // the passport module the app registers at start takes the HTTP layer's request log
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, new BaseCommunication<Object>() {
        });
        AppContext.init(context, new PassportConfig.Builder().setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    @After
    public void stopPassportStandIn() throws Exception {
        System.clearProperty(PassportHost.PROPERTY);
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.PASSPORT);
        server.stop();
        prefStores().clear();
        prefStores().putAll(otherTestsPrefs);
    }

    /** As the app's start: the user table (on a fresh provider database), then the SDK with its API; the user stays in memory. */
    protected void startSdk() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        freshProviderDatabase();
        PassportInit.initDB(context);
        PassportSdk.init(context, new PassportConfig.Builder().setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
    }

    protected String post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(base + path).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Signs in by SMS code at the stand-in and saves the user as the login page does. */
    protected void signIn(String phone) throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1");
        response.uname = "user-" + phone;
        response.cookie_qencry = new JSONObject(login).getJSONObject("data").getString("authcookie");
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(response);
        AppContext.saveUserInfo(user);
    }

    /** Drops the app's provider database helper, so the next use opens a fresh database. */
    protected static void freshProviderDatabase() throws Exception {
        java.lang.reflect.Field helper = org.velreren.basecore.db.QiyiContentProvider.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }
}
