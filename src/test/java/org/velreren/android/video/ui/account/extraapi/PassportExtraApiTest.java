package org.velreren.android.video.ui.account.extraapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.net.adapter.NetManager;
import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/**
 * Editing the profile's city: the city list of the sign-in stand-in fills the picker (provinces,
 * and the cities of the selected province), the chosen codes are saved with the user's authcookie
 * ("success"), and a save the server refuses answers "code#msg", which the pages show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportExtraApiTest {

    private StandInServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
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
        Province.provinces.clear();
        City.cityList.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(PassportHost.PROPERTY);
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.PASSPORT);
        server.stop();
    }

    private String post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(base + path).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private void signIn(String phone) throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1");
        response.cookie_qencry = new JSONObject(login).getJSONObject("data").getString("authcookie");
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(response);
        AppContext.saveUserInfo(user);
    }

    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private static <T> RequestCallback<T> into(AtomicReference<Object> answer) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answer.set(data == null ? "cached" : data);
            }

            @Override
            public void onFailed(Object error) {
                answer.set("failed " + error);
            }
        };
    }

    @Test
    public void cityListFillsThePickerAndTheChosenCityIsSaved() throws Exception {
        signIn("13800138000");

        AtomicReference<Object> list = new AtomicReference<>();
        PassportExtraApi.getCityList2(into(list));
        JSONObject data = (JSONObject) await(list);
        Province.parse(data);
        City.parse(data);
        assertEquals(2, Province.provinces.size());
        Province.select(Province.provinces.get(1));
        assertEquals(2, City.cities.size());
        assertEquals("深圳", City.cities.get(1).name);
        City.select(City.cities.get(1));

        AtomicReference<Object> saved = new AtomicReference<>();
        PassportExtraApi.updateUserInfo("", "", "", Province.selectedProvince.code, City.selectedCity.code, "", into(saved));
        assertEquals("success", await(saved));
        String cookie = AppContext.getCurrentUser().getLoginResponse().cookie_qencry;
        JSONObject info = new JSONObject(post("/apis/user/info.action", new FormBody.Builder().add("authcookie", cookie).build()));
        assertEquals("4403", info.getJSONObject("data").getJSONObject("userinfo").getString("city"));

        // both lists held: the picker is filled without asking the server again
        AtomicReference<Object> again = new AtomicReference<>();
        PassportExtraApi.getCityList2(into(again));
        assertEquals("cached", again.get());
    }

    @Test
    public void aRefusedSaveAnswersCodeAndMessage() throws Exception {
        signIn("13800138001");
        AppContext.getCurrentUser().getLoginResponse().cookie_qencry = "expired-cookie";
        AtomicReference<Object> saved = new AtomicReference<>();
        PassportExtraApi.updateNickname("新名字", into(saved));
        String answer = (String) await(saved);
        assertTrue(answer, answer.startsWith("A00001#"));
    }
}
