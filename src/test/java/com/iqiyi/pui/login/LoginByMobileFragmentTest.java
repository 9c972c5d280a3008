/*
 * A standalone Robolectric test that sets up its own context: the app context, the fingerprint
 * module and the passport context with the HTTP proxy and UI handler. It opens the account
 * activity with action 33, finds the visible one-tap page, ticks the agreement and submits. No
 * carrier number is configured, so it waits for the phone-and-password page to become visible. It
 * then checks the failure toast and that no one is logged in.
 */
package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * The one-tap (carrier) relogin page of the account screen: with the agreement ticked, the login
 * asks the carrier for this device's number; a device without one gets the failure toast and the
 * phone-and-password page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByMobileFragmentTest {

    /**
     * Returns the first visible fragment of the given type, or null; used both to find the
     * starting page and as the polling condition.
     */
    private static <T> T shown(PhoneAccountActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isVisible skips pages that are still in the fragment manager but hidden or not
            // added, so only the page on screen counts.
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void noCarrierNumberFallsBackToPasswordLogin() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 33);
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        // One idle runs the fragment transactions the setup posted, so the page can be found.
        shadowOf(Looper.getMainLooper()).idle();
        LoginByMobileFragment page = shown(activity, LoginByMobileFragment.class);
        assertNotNull(page);
        View root = page.getView();

        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        // Polls up to 200 rounds of idle plus a 10 ms sleep; on timeout the loop just ends and the
        // assertion below reports the missing page.
        for (int i = 0; i < 200 && shown(activity, LoginByPhoneFragment.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(shown(activity, LoginByPhoneFragment.class));
        // Reads the latest toast shown, which must be the one-tap failure text.
        assertEquals(activity.getString(R.string.psdk_mobile_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.isLogin());
    }
}
