/*
 * Turns on fingerprint login for a signed-in account, then logs in with the finger after a logout,
 * all through FingerLoginHelper on PassportFingerLoginActivity with Robolectric's simulated
 * fingerprint reader. The steps must run in order. The device must report fingerprint hardware and
 * an enrolled finger before the helper is called. The first flow must store the seed before the
 * logout. Each simulated success is fired only once the helper's prompt or authentication is
 * waiting.
 */
package com.iqiyi.pui.login.finger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

/**
 * Fingerprint login through the login pages' helper against the sign-in stand-in: a logged-in
 * user turns fingerprint login on (the prompt takes the finger, the device key is registered),
 * and after a logout the finger login check lets the same finger log the account in again.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginHelperTest extends PassportStandInTestBase {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 10 ms, about thirty seconds, because both flows wait on
        // server round trips. The loop gives up silently, so the asserts after it report any
        // failure.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fingerTurnedOnLogsTheAccountInAfterALogout() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The feature flag, the detected hardware and one enrolled fingerprint together make the
        // device look able to take a finger.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        // the app's UI hooks, as its passport start-up hands them in
        AppContext.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig()).setPassportApi(new PassportHttpProxy())
                .setUiApi(new PassportUiHandler()).build(), null, true);
        signIn("13800138020");

        ActivityController<PassportFingerLoginActivity> first = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        PassportFingerLoginActivity page = first.get();
        FingerLoginHelper.enableFingerLogin(page, "", null, null);
        // the fingerprint prompt is up once the server's registration challenge is back
        String prompt = context.getString(org.velreren.android.video.ui.account.R.string.psdk_login_by_finger);
        // Compares the latest alert dialog's title with the prompt text, so that a different
        // dialog does not end the wait.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The simulated success goes to the authentication the prompt started. The device key
        // registration then stores the seed, which the next wait polls.
        reader.authenticationSucceeds();
        idleUntil(FingerprintHelper::isSeedAvailable);
        assertTrue(FingerprintHelper.isSeedAvailable());

        AppContext.logout();
        // Idling runs the work the logout posts to the main looper before the login state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.isLogin());
        ActivityController<PassportFingerLoginActivity> second = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        PassportFingerLoginActivity again = second.get();
        FingerLoginHelper.requestFingerLoginReal(again, true, "", "", false, false);
        // The second success is fired only after the helper reports an authentication in progress,
        // because the simulated success needs an authentication that is already waiting.
        idleUntil(FingerprintHelper::isAuthInProgress);
        reader.authenticationSucceeds();
        idleUntil(AppContext::isLogin);
        assertTrue(AppContext.isLogin());
        first.destroy();
        second.destroy();
    }
}
