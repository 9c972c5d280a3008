/*
 * Tests password login on PhoneAccountActivity opened with actionid 30, whose LoginByPhoneFragment
 * holds the phone and password fields, the agreement box and the login button. Before each test,
 * the fingerprint module and host client are registered, the passport SDK is set up through the
 * base class, and the account is registered on the server. After each test, the activity is
 * destroyed and both modules are removed. Each attempt fills the form, taps login, and waits until
 * the user is logged in or the button is enabled again. The second test follows the lock dialog's
 * SMS-login button to the SMS page.
 */
package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import com.iqiyi.pui.login.SmsLoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.context.QyContext;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;

/**
 * The full-screen account page's phone-and-password login (PhoneAccountActivity opened on the
 * password page): the phone and password typed, the agreement ticked and login tapped log the
 * account in at the sign-in stand-in; after too many wrong passwords the account is locked, the
 * right one is refused too and the page offers SMS login with the phone instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePwdLoginTest extends PassportStandInTestBase {

    /**
     * Set by openPasswordPage; it stays null when a test fails before that, which is why
     * closeScreen checks it.
     */
    private ActivityController<PhoneAccountActivity> controller;

    @Before
    public void setUpAccountScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the device-fingerprint module and the host client the app's start registers
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        initPassportForAccountScreens(app);
        // Runs before every test, so each test starts with this phone and password registered on
        // the server.
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", "13900139200").add("passwd", "secret-1").build());
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s; it returns silently on
        // timeout, so callers assert the state afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <T extends Fragment> T page(PhoneAccountActivity activity, Class<T> type) {
        // Returns the first fragment in the manager that is of the given type, or null when there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private View openPasswordPage() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 30);
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        // Idle after setup so pending fragment work runs before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        LoginByPhoneFragment page = page(controller.get(), LoginByPhoneFragment.class);
        assertNotNull(page);
        return page.getView();
    }

    private void login(View root, String password) throws InterruptedException {
        ((EditText) root.findViewById(R.id.et_phone)).setText("13900139200");
        ((EditText) root.findViewById(R.id.et_pwd)).setText(password);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        // Waiting for login or for the button to be enabled again ends one attempt before the next
        // starts; if the click never disables the button, the wait ends at once.
        idleUntil(() -> AppContext.isLogin() || root.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void phoneAndPasswordLogTheAccountIn() throws Exception {
        login(openPasswordPage(), "secret-1");
        // login can return on the button check alone; this waits until the session itself is set.
        idleUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals("13900139200", PassportAccountInfo.getUserPhone());
    }

    @Test
    public void lockedAccountRefusesEvenTheRightPasswordAndOffersSmsLogin() throws Exception {
        View root = openPasswordPage();
        // Five wrong passwords, wrong-0 to wrong-4, each waited out before the next.
        for (int i = 0; i < 5; i++) {
            login(root, "wrong-" + i);
        }

        login(root, "secret-1");
        // The refusal of the right password shows as a dialog; waits until the latest dialog is
        // showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertFalse(AppContext.isLogin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> smsLogin = new ArrayList<>();
        // Finds the button by its text from the string resource; get(0) throws if no view in the
        // dialog carries it.
        dialog.getWindow().getDecorView().findViewsWithText(smsLogin,
                controller.get().getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1), View.FIND_VIEWS_WITH_TEXT);
        smsLogin.get(0).performClick();
        idleUntil(() -> controller.get().getCurrentPage() instanceof SmsLoginFragment);
        assertTrue(controller.get().getCurrentPage() instanceof SmsLoginFragment);
    }
}
