package com.iqiyi.passportsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.config.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.requestbody.PPostAreaCode;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsAuthSend;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsLogin;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IPsdkCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

/**
 * The api.Passport layer that the app's login screens use, against the stand-in sign-in server:
 * area codes, account check, SMS code and SMS login.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportSmsLoginTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        com.iqiyi.mall.fanfan.FanApiTestBase.poseAsAndroidVm(); // its requests may be the first through Retrofit that later pages share
        // Port 0 lets the OS pick a free port; the SDK host property below is built from it.
        server = new StandInServer(new StringReader("{}")).start(0);
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        Context context = ApplicationProvider.getApplicationContext();
        Passport.INSTANCE.init(new PassportConfig.Builder(context, "322", "02022001010000000000").build());
    }

    @After
    public void tearDown() {
        com.iqiyi.mall.fanfan.FanApiTestBase.stopPosingAsAndroidVm();
        Passport.INSTANCE.setAuthCookie(""); // signed out again: the cookie file's folder outlives this test's app
        // Removes the stored cookie as well as the memory copy cleared just above.
        WhiteBoxUtils.deleteAuthCookie();
        System.clearProperty(PassportHost.PROPERTY);
        server.stop();
    }

    /**
     * At most 500 rounds of main-looper idling plus a 10 ms sleep; returns null if no callback
     * arrived, which the assertions then reject.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @Test
    public void smsLoginRegistersTheNumberAndGivesAnAuthCookie() throws Exception {
        String phone = "13800138000";
        // Object rather than Boolean because the callback stores a Boolean, an Exception or a
        // failure code; asserting against Boolean.FALSE or TRUE thus fails with whichever path was
        // taken.
        AtomicReference<Object> registered = new AtomicReference<>();
        IPsdkCallback<Boolean> check = new IPsdkCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                registered.set(value);
            }

            @Override
            public void onNetworkError(Exception e) {
                registered.set(e);
            }

            @Override
            public void onFailed(String code, String msg) {
                registered.set(code);
            }
        };
        Passport.INSTANCE.checkAccount(phone, check);
        assertEquals(Boolean.FALSE, await(registered));

        AtomicReference<PResponse<PPostAreaCode.PRespBody>> areas = new AtomicReference<>();
        PPostAreaCode.PReqBody areaBody = new PPostAreaCode.PReqBody();
        Passport.INSTANCE.getAreaCode(areaBody, new PManagerSms.IAreaCode() {
            @Override
            public void onResult(PResponse<PPostAreaCode.PRespBody> response) {
                areas.set(response);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
        // Only the list's non-emptiness is checked, not its entries.
        assertFalse(await(areas).data.areas.isEmpty());

        AtomicReference<PResponse<PPostSmsAuthSend.PRespBody>> sent = new AtomicReference<>();
        // Area code first, then the number.
        Passport.INSTANCE.sendSms(new PPostSmsAuthSend.PReqBody("86", phone), new IResponseCallback<PResponse<PPostSmsAuthSend.PRespBody>>() {
            @Override
            public void onResult(PResponse<PPostSmsAuthSend.PRespBody> obj) {
                sent.set(obj);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
        assertEquals("A00000", await(sent).code);
        String code = server.passport().smsCode(phone);
        assertNotNull(code);

        AtomicReference<PResponse<PPostSmsLogin.PRespBody>> login = new AtomicReference<>();
        // Here the code comes first, then area code and number.
        Passport.INSTANCE.smsLogin(new PPostSmsLogin.PReqBody(code, "86", phone), new IDoubleCallback<PPostSmsLogin.PRespBody>() {
            @Override
            public void onResult(PResponse<PPostSmsLogin.PRespBody> response, String json) {
                login.set(response);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
        PResponse<PPostSmsLogin.PRespBody> result = await(login);
        assertEquals("A00000", result.code);
        // A non-trivial cookie and the user's phone in the answer show the login went through.
        assertTrue(result.data.authcookie.length() > 10);
        assertEquals(phone, result.data.userinfo.phone);

        // Reset so await waits for the second answer instead of returning the first FALSE at once.
        registered.set(null);
        Passport.INSTANCE.checkAccount(phone, check);
        // The SMS login registered the number, so the same check now answers TRUE.
        assertEquals(Boolean.TRUE, await(registered));
    }
}
