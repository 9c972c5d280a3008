/*
 * Signs this device in and has the test server issue a login token, as the other device would. It
 * confirms that token through DeviceAuthHelper, then posts to the token's login endpoint directly
 * to see whose session the other device received.
 */
package com.iqiyi.passportsdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.PassportStandInTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.icommunication.Callback;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;

/**
 * Authorising another device (what the authorization page's confirm calls): this signed-in device
 * confirms the QR token that the other device shows, and the other device's poll then gets a
 * session of this account; a token nobody showed is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthTest extends PassportStandInTestBase {

    private static final String PHONE = "13500135000";

    /**
     * Maps the helper's answer to "confirmed", or to "refused" with the error appended, then idles
     * the main looper for up to 3000 rounds of 10 ms (about 30 seconds) until the answer arrives.
     */
    private Object confirm(String token) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        DeviceAuthHelper.scanAccountGuard(token, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result.set("confirmed");
            }

            @Override
            public void onFail(Object error) {
                result.set("refused " + error);
            }
        });
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void confirmedTokenGivesTheOtherDeviceThisAccount() throws Exception {
        startSdk();
        signIn(PHONE);
        // The token comes straight from the server's generate endpoint, posted with an empty form.
        String token = new JSONObject(post("/apis/qrcode/gen_login_token.action", new FormBody.Builder().build()))
                .getJSONObject("data").getString("token");

        assertEquals("confirmed", confirm(token));

        // Posted with only the token; the phone in the returned userinfo shows the other device
        // got this account.
        JSONObject other = new JSONObject(post("/apis/qrcode/is_token_login.action", new FormBody.Builder().add("token", token).build()));
        assertEquals("A00000", other.getString("code"));
        assertEquals(PHONE, other.getJSONObject("data").getJSONObject("userinfo").getString("phone"));
    }

    @Test
    public void aTokenNobodyShowedIsRefused() throws Exception {
        startSdk();
        signIn(PHONE);
        // The server refuses a token it never generated with P00501.
        assertEquals("refused P00501", confirm("0123abcd"));
    }
}
