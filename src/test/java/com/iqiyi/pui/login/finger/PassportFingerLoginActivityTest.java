/*
 * Checks one run of the finger-registration page. The reader is shadowed to have one enrolled
 * finger, a phone is signed in, the stored seed is dropped, and a local receiver records the
 * result extra. The page is started with the registration extras, and the test keeps offering the
 * finger until the reader accepts it. It then waits for the broadcast and asserts the success
 * value, a stored seed and a finishing page. The two waits run one after the other, so the
 * broadcast is looked for only once the finger has been passed.
 */
package com.iqiyi.pui.login.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Fingerprint login switched on from the account settings (PassportFingerLoginActivity with
 * action 1003, as the settings page starts it): the page asks the sign-in stand-in to register,
 * takes the finger, registers this device's key, tells the app (FINGER_SET_RESULT_SUCCESS) and
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportFingerLoginActivityTest extends PassportStandInTestBase {

    @Test
    public void settingsEntryRegistersTheFingerAndTellsTheApp() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        AppContext.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig()).setPassportApi(new PassportHttpProxy())
                .setUiApi(new PassportUiHandler()).build(), null, true);
        signIn("13800138030");
        FingerprintHelper.resetSeed(); // a device without a fingerprint registration
        // An anonymous receiver can only capture effectively final locals, so the AtomicReference
        // holds the value it writes. Null means no result has been broadcast yet.
        AtomicReference<String> told = new AtomicReference<>();
        // The receiver is registered before the page starts, because a local broadcast sent while
        // no receiver is registered is dropped.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.set(intent.getStringExtra("KEY_FINGER_RESULT"));
            }
        }, new IntentFilter("IPassport.BroadCast.Finger.Register"));

        Intent start = new Intent(context, PassportFingerLoginActivity.class)
                .putExtra("key_action", 1003).putExtra("KEY_IS_REG_DIRECTOPEN", true);
        ActivityController<PassportFingerLoginActivity> controller = Robolectric.buildActivity(PassportFingerLoginActivity.class, start).setup();
        PassportFingerLoginActivity page = controller.get();
        boolean fingered = false;
        // authenticationSucceeds throws IllegalStateException while no authenticate call is
        // pending. Each failure idles, sleeps 10 ms and retries, up to 3000 times, and the flag
        // stops the loop after exactly one success.
        for (int i = 0; i < 3000 && !fingered; i++) { // the reader waits once the server's challenge is back
            shadowOf(Looper.getMainLooper()).idle();
            try {
                reader.authenticationSucceeds();
                fingered = true;
            } catch (IllegalStateException notYet) {
                Thread.sleep(10);
            }
        }
        // If the broadcast never arrives, told stays null and the assertEquals below fails, not
        // this loop.
        for (int i = 0; i < 3000 && told.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("FINGER_SET_RESULT_SUCCESS", told.get());
        // resetSeed removed the seed before the run, so a seed now can only come from this
        // registration.
        assertTrue(FingerprintHelper.isSeedAvailable());
        assertTrue(page.isFinishing());
        controller.destroy();
    }
}
