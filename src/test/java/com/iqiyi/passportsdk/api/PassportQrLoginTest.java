package com.iqiyi.passportsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.config.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenGen;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenLogin;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/**
 * QR login through the api.Passport layer: this device shows a token, a logged-in phone confirms
 * it, this device's poll gets the account's authcookie (kept in the whitebox store); logout then
 * drops it. An unconfirmed token does not log in.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportQrLoginTest {

    private StandInServer server;
    /**
     * Client for the phone's requests only, apart from the SDK's own HTTP layer.
     */
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        com.iqiyi.mall.fanfan.FanApiTestBase.poseAsAndroidVm(); // its requests may be the first through Retrofit that later pages share
        // Port 0 lets the OS pick a free port, read back through server.port().
        server = new StandInServer(new StringReader("{}")).start(0);
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        Context context = ApplicationProvider.getApplicationContext();
        Passport.INSTANCE.init(new PassportConfig.Builder(context, "322", "02022001010000000000").build());
    }

    @After
    public void tearDown() {
        com.iqiyi.mall.fanfan.FanApiTestBase.stopPosingAsAndroidVm();
        System.clearProperty(PassportHost.PROPERTY);
        server.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, so about 5 s of sleep at
     * most; if no callback came, it returns null and the caller's assertion or field access fails.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** What the phone app sends, straight to the sign-in server. */
    private JSONObject phonePost(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(form.build()).build();
        // The response is closed by try-with-resources; a body that is not JSON throws
        // JSONException.
        try (okhttp3.Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * One check of the token: TRUE or FALSE from onLogin, FALSE on failure, so a network error
     * reads like an unconfirmed token; null if neither callback arrives in time.
     */
    private Boolean poll(String token) throws InterruptedException {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        PPostTokenLogin.PReqBody body = new PPostTokenLogin.PReqBody();
        body.token = token;
        Passport.INSTANCE.checkTokenLogin(body, new PManagerQRCode.ITokenLogin() {
            @Override
            public void onLogin(boolean isLogin, String response) {
                loggedIn.set(isLogin);
            }

            @Override
            public void onFailure(Throwable e) {
                loggedIn.set(Boolean.FALSE);
            }
        });
        return await(loggedIn);
    }

    @Test
    public void confirmedTokenLogsThisDeviceInAndLogoutDropsTheCookie() throws Exception {
        String phone = "13900139000";
        // The phone logs in first, since the confirm below needs its authcookie.
        phonePost("/apis/phone/secure_send_cellphone_authcode.action", "cellphoneNumber", phone, "area_code", "86");
        String phoneCookie = phonePost("/apis/reglogin/cellphone_authcode_login.action", "cellphoneNumber", phone,
                "authCode", server.passport().smsCode(phone)).getJSONObject("data").getString("authcookie");

        AtomicReference<PResponse<PPostTokenGen.PRespBody>> generated = new AtomicReference<>();
        // onError stays empty, so a failed generation shows as a null from await and a
        // NullPointerException at .data.
        Passport.INSTANCE.generateToken(new PPostTokenGen.PReqBody(), new PManagerQRCode.IGenerateToken() {
            @Override
            public void onResult(PResponse<PPostTokenGen.PRespBody> response) {
                generated.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        String token = await(generated).data.token;
        assertNotNull(token);

        // Not yet confirmed by the phone, so the poll must not log this device in.
        assertEquals(Boolean.FALSE, poll(token));

        // The phone confirms the token with its own cookie; the test expects code A00000.
        assertEquals("A00000", phonePost("/apis/qrcode/token_login_confirm.action", "token", token, "authcookie", phoneCookie).getString("code"));
        assertEquals(Boolean.TRUE, poll(token));
        // The confirmed poll leaves this device with an authcookie of its own in the SDK.
        assertTrue(Passport.INSTANCE.getAuthCookie().length() > 10);

        AtomicReference<PResponse<String>> loggedOut = new AtomicReference<>();
        Passport.INSTANCE.logout(new PManagerLogout.ILogout() {
            @Override
            public void onLogout(PResponse<String> response) {
                loggedOut.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        assertEquals("A00000", await(loggedOut).code);
        // After logout the SDK hands back an empty string, not null.
        assertEquals("", Passport.INSTANCE.getAuthCookie());
    }
}
