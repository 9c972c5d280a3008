/*
 * Enables a shadowed fingerprint reader through Robolectric, registers a finger for a signed-in
 * account, logs out, then tries two logins that must fail. finger() starts a registration or
 * verification and at once makes the reader succeed or fail, handing back the string the SDK
 * produces. A finger login takes two calls: a login check, then the fingerprint answer sent to the
 * server.
 */
package com.iqiyi.passportsdk.thirdparty.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.video.module.icommunication.Callback;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The fingerprint login's refusals against the sign-in stand-in (the job itself runs in
 * FingerLoginHelperTest): a finger the reader doesn't know gives "no_match", and a login answer
 * used once is refused the second time.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest extends PassportStandInTestBase {

    /**
     * The shadowed system FingerprintManager, set up before each test and driven by finger() to
     * report a match or a failure.
     */
    private ShadowFingerprintManager reader;

    @Before
    public void fingerprintReader() {
        Context context = ApplicationProvider.getApplicationContext();
        // The package manager is made to report the fingerprint feature, and the reader to report
        // hardware with one enrolled finger.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
    }

    /**
     * Waits at most 500 rounds of 10 ms (about five seconds), idling the main looper each time;
     * returns null on timeout.
     */
    private static String await(AtomicReference<String> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    /**
     * Turns an AccountCallback outcome into a string: "ok", the failure code, or "network".
     */
    private static AccountCallback into(AtomicReference<String> answer) {
        return new AccountCallback() {
            @Override
            public void onSuccess() {
                answer.set("ok");
            }

            @Override
            public void onFail(String code, String msg) {
                answer.set(code);
            }

            @Override
            public void onNetworkError() {
                answer.set("network");
            }
        };
    }

    private String finger(boolean known, boolean register) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        Callback<String> cb = new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }
        };
        PassportAccountApi api = PassportAccountApi.getInstance();
        if (register) {
            FingerprintAuth.registerFingerprint(api.getAuthToken(), api.getUserId(), cb);
        } else {
            FingerprintAuth.verifyFingerprint(api.getAuthToken(), api.getUserId(), cb);
        }
        // The reader is made to answer only after register or verify has started, so an
        // authentication is already waiting for the shadow to complete.
        if (known) {
            reader.authenticationSucceeds();
        } else {
            reader.authenticationFails();
        }
        return await(answer);
    }

    private String loginByFinger() throws InterruptedException {
        AtomicReference<String> check = new AtomicReference<>();
        FingerprintHelper.requestFingerLoginCheck("", "", into(check));
        assertEquals("ok", await(check));
        String response = finger(true, false);
        AtomicReference<String> login = new AtomicReference<>();
        // The reader's response becomes the uafResponse member of a JSON object, with
        // JSONObject.quote making it a valid JSON string.
        FingerprintHelper.sendFingerUafResponse("", "{\"uafResponse\":" + org.json.JSONObject.quote(response) + "}", into(login));
        // The login's answer is awaited but not checked; the returned response is what the replay
        // step sends again.
        await(login);
        return response;
    }

    @Test
    public void anUnknownFingerOrAReplayedAnswerDoesNotLogIn() throws Exception {
        signIn("13800138011");
        AtomicReference<String> init = new AtomicReference<>();
        FingerprintHelper.registerFingerUaf("", into(init));
        await(init);
        AtomicReference<String> reg = new AtomicReference<>();
        // The registration answer from a known finger is sent with 2 and must come back ok before
        // any login is tried.
        FingerprintHelper.sendFingerRequest(finger(true, true), 2, into(reg));
        assertEquals("ok", await(reg));
        // Logging out, with the looper idled, makes the logins below start from no session.
        AppContext.logout();
        shadowOf(Looper.getMainLooper()).idle();

        AtomicReference<String> check = new AtomicReference<>();
        FingerprintHelper.requestFingerLoginCheck("", "", into(check));
        await(check);
        // The login check is awaited here without an assert; the failed match then reaches the
        // callback as FingerprintAuth.NO_MATCH.
        assertEquals(FingerprintAuth.NO_MATCH, finger(false, false));

        // Runs a complete finger login and keeps the answer it sent.
        String used = loginByFinger();
        AppContext.logout();
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<String> replay = new AtomicReference<>();
        // Sending that answer again after logging out gives P01104 and leaves no session.
        FingerprintHelper.sendFingerUafResponse("", used, into(replay));
        assertEquals("P01104", await(replay));
        assertFalse(AppContext.isLogin());
    }
}
