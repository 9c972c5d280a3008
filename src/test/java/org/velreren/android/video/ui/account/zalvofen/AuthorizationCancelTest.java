/*
 * Drives the authorization page for a scanned login token from creation to its cancel button, then
 * checks the result through the token poll. The test sets up the passport database, SDK, user
 * store and module registration, signs in, and asks for a fresh login token. That token goes into
 * an AuthorizationCall, which is handed to the page as an intent extra. After the click, the test
 * alternates idling the main looper with polling is_token_login until the answer carries the
 * expected code or 300 rounds pass. It then asserts that the page finished.
 */
package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.ModuleManager;

import okhttp3.FormBody;

/**
 * The authorization page of a scanned QR code, refused: its cancel tells the passport module
 * (action 317), which voids the token at the sign-in stand-in, so the device that shows the code
 * gets no session.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationCancelTest extends PassportStandInTestBase {

    @Test
    public void refusedScanVoidsTheOtherDevicesToken() throws Exception {
        // the app's passport configuration and module, as its start hands them in
        freshProviderDatabase();
        // The database is initialised before the SDK init that follows.
        PassportInit.initDB(ApplicationProvider.getApplicationContext());
        PassportSdk.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
        // The page's requests to the passport module reach it only once the extra module is
        // registered under ModuleManager.PASSPORT.
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, PassportModuleV2.getPassportExtraModule());
        signIn("13500135011");
        // The token is read from data.token in the JSON answer. The empty form body sends no
        // device id or name.
        String token = new JSONObject(post("/apis/qrcode/gen_login_token.action", new FormBody.Builder().build()))
                .getJSONObject("data").getString("token");
        AuthorizationCall call = new AuthorizationCall();
        call.callType = 2;
        // The page receives the scanned token as callKey under the INTENT_LOGINCALL extra.
        call.callKey = token;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AuthorizationActivity.class)
                .putExtra("INTENT_LOGINCALL", call);
        // setup() runs create, start and resume, so the page's views exist before the click.
        AuthorizationActivity page = Robolectric.buildActivity(AuthorizationActivity.class, intent).setup().get();

        page.findViewById(R.id.tv_authorization_cancel).performClick();
        String poll = null;
        // The loop runs at most 300 rounds of about 10 ms each and stops early once an answer
        // contains P00501. The first round always runs, because poll starts as null, so poll is
        // set before the asserts.
        for (int i = 0; i < 300 && (poll == null || !poll.contains("P00501")); i++) {
            // Idling the main looper lets work that the click posted run before each poll.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            poll = post("/apis/qrcode/is_token_login.action", new FormBody.Builder().add("token", token).build());
        }

        // This is checked after the loop, so the page has had the same idling to finish itself.
        assertTrue(page.isFinishing());
        // The last poll answer is parsed. If the loop ran out, this fails and shows the code that
        // did come back.
        assertEquals("P00501", new JSONObject(poll).getString("code"));
    }
}
