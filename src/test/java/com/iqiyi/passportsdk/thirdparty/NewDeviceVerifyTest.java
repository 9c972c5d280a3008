/*
 * Sets the SDK up as the app does, signs an account in, then opens PhoneAccountActivity on the
 * bind-phone page. It feeds the page's web view a close message shaped as its JS bridge would send
 * it. Each test checks the activity's state after the main looper has run that message.
 */
package com.iqiyi.passportsdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.verify.NewDeviceVerifyFragment;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * New-device verification of a signed-in account: PhoneAccountActivity with action 8 shows the
 * bind-phone H5 page; when the page closes itself with RESULT_OK through the JS bridge the screen
 * ends with result 1000, and a failed binding keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceVerifyTest extends PassportStandInTestBase {

    @Before
    public void configureLikeTheApp() throws Exception {
        // Both contexts get the application context; the config is built from default functions,
        // the UI handler and the HTTP proxy.
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build(), null, true);
        // Registered under the FINGERPRINT key; unregisterFingerprintModule removes it after each
        // test, through the v2 ModuleManager with the same key.
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        signIn("13900001111");
    }

    @After
    public void unregisterFingerprintModule() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    private PhoneAccountActivity openBindPage() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class);
        intent.putExtra("actionid", 8);
        // setup() takes the activity through create, start and resume; the looper is then idled so
        // work posted during start-up has run before the page is checked.
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UiId.BIND_PHONE_H5.ordinal(), activity.getCurrentPageId());
        assertTrue(activity.getCurrentPage() instanceof NewDeviceVerifyFragment);
        return activity;
    }

    private static void pageCloses(PhoneAccountActivity activity, String result) {
        // The fragment's root view is cast to BindPhoneWebView so a bridge message can be fed
        // straight to invoke.
        BindPhoneWebView web = (BindPhoneWebView) activity.getCurrentPage().getView();
        // The result string goes into the JSON unescaped, so it must hold no quote; the values
        // used are RESULT_OK and RESULT_FAIL.
        web.invoke("{\"type\":\"JSBRIDGE_CLOSE_PAGE\",\"request\":{\"result\":\"" + result + "\"}}");
        // Idling lets whatever the bridge posted to the main thread finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBoundPhoneEndsTheScreenWithResult1000() {
        PhoneAccountActivity activity = openBindPage();
        pageCloses(activity, "RESULT_OK");

        assertTrue(activity.isFinishing());
        // Robolectric's shadow exposes the result code passed to setResult.
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedBindingKeepsTheScreen() {
        PhoneAccountActivity activity = openBindPage();
        pageCloses(activity, "RESULT_FAIL");

        assertFalse(activity.isFinishing());
    }
}
