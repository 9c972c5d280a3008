/*
 * Both tests open the account screen on the new-device page, find its PhoneVerifyDeviceFragment
 * among the support fragments and click submit. One test first calls freshProviderDatabase,
 * initialises the SDK again with a theme config, and saves a phone and area code in LoginManager.
 * It then calls sendUpSmsAndCheck and confirms the dialog until the account logs in. The other
 * test keeps the setup from @Before and expects the no-SMS tip on the same page. The @After
 * destroys accountScreen, unregisters the modules, clears the saved phone and resets the database,
 * so nothing from one test reaches the next.
 */
package com.iqiyi.pui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.DefaultThemeConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/**
 * The full-screen new-device page (PhoneAccountActivity action 9 → PhoneVerifyDeviceFragment):
 * with the app's config (PassportInit hands in the app's facts: SMS on this device) "verify" goes
 * to the upstream-SMS page and the user's SMS logs the phone in; without them (upstream SMS off,
 * LoginManager.isUpSmsEnabled) it shows the page's no-SMS tip instead of leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyDeviceTest extends PassportStandInTestBase {

    /**
     * The number saved in LoginManager for the new-device page, and the one the logged-in account
     * must end up with.
     */
    private static final String PHONE = "13900139401";

    @Before
    public void setUpAccountScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Modules are registered before the SDK is set up for the account screens. Both helpers
        // come from the base class.
        registerAccountScreenModules();
        initPassportForAccountScreens(app);
    }

    @After
    public void closeScreen() throws Exception {
        // accountScreen is still null when a test fails before opening the page, hence the guard.
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        unregisterAccountScreenModules();
        // LoginManager is a singleton, so a saved phone left here would be seen by the next test's
        // page.
        LoginManager.getInstance().savePhone(null);
        freshProviderDatabase();
    }

    private View openNewDevicePage() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 9);
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        // One idle lets the fragment transaction commit, so the fragment list below includes the
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        PhoneVerifyDeviceFragment page = null;
        // Keeps the last matching fragment. If none matches, page stays null and assertNotNull
        // fails before getView is reached.
        for (Fragment f : accountScreen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneVerifyDeviceFragment) {
                page = (PhoneVerifyDeviceFragment) f;
            }
        }
        assertNotNull(page);
        return page.getView();
    }

    @Test
    public void verifyByUpstreamSmsLogsThePhoneIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The setup from @Before is redone here with an app-info provider added. The database is
        // reset first, and initDB runs before PassportSdk.init.
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig()).setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy()).setAppInfoProvider(new DefaultThemeConfig()).build(), null, true);
        AppContext.setUserStore(null);
        LoginManager.getInstance().savePhone(PHONE); // as the password login keeps it on P00801 (a new device)
        LoginManager.getInstance().saveAreaCode("86");
        View root = openNewDevicePage();

        root.findViewById(R.id.tv_submit).performClick();
        PhoneAccountActivity activity = accountScreen.get();
        sendUpSmsAndCheck(activity, PHONE);
        java.util.ArrayList<View> sent = new java.util.ArrayList<>();
        // Searches the latest dialog for the OK text. If no view matches, sent.get(0) throws
        // IndexOutOfBoundsException instead of failing an assertion.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(sent,
                activity.getString(R.string.psdk_btn_OK), View.FIND_VIEWS_WITH_TEXT);
        sent.get(0).performClick();
        // Login completes asynchronously, so the looper is drained until isLogin before the phone
        // is compared.
        idleMainLooperUntil(AppContext::isLogin);

        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }

    @Test
    public void verifyWithoutUpstreamSmsShowsTheNoSmsTip() {
        View root = openNewDevicePage();

        root.findViewById(R.id.tv_submit).performClick();
        // A single idle is enough here: the tip is checked straight after it, with no network
        // wait.
        shadowOf(Looper.getMainLooper()).idle();

        TextView tip = root.findViewById(R.id.psdk_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Both the visibility and the exact string are checked, so a hidden tip or a different
        // text fails.
        assertEquals(accountScreen.get().getString(R.string.psdk_phone_my_account_no_sms_tip), tip.getText().toString());
    }
}
