/*
 * Boots passport and the lite login handler as the app does, then drives the lite account screen
 * from its launch intent to the password page and logs in against the server, checking AppContext
 * and PassportAccountInfo afterwards. Two routes reach the page: openPasswordPage and login use
 * performClick and setChecked, while tapToPasswordPage and tapLogin go through Launch.tap, idling
 * the looper after each tap. Each test that needs an account registers its own phone first by
 * posting to the register endpoint. setUpLiteScreen must run before any screen opens, and
 * dropLiteHandler resets the static state that it and the screen leave behind.
 */
package org.velreren.android.video.ui.account.lite;

import app.login.impl.LoginImplInitializer;
import org.junit.After;
import account.lite.LiteAccountProxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.lite.AbsLiteSuperPwdLoginUI;

import org.junit.Before;
import org.junit.Test;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;
import org.junit.runner.RunWith;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import app.modifypwd.ModifyPwdApplyPage;
import app.modifypwd.ModifyPwdEntrancePage;
import app.modifypwd.ModifyPwdPhonePage;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import launcher.Launch;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;

import okhttp3.FormBody;

/**
 * The lite screen's password page (opened from the lite login screen the app's Navigator opens):
 * the phone (or the account's e-mail) and password typed, the agreement ticked and login tapped log
 * the account in at the sign-in stand-in (an account the stand-in risk-checks once the verification centre's automatic
 * check passed its token); a wrong password keeps the user out and the page open; a phone with no account
 * (P00108) is handed to the SMS login page, which can create it. By finger taps the user goes there from the carrier
 * page, logs in, and resets a forgotten password by a typed phone on a device no account used yet.
 */
@RunWith(RobolectricTestRunner.class)
public class LitePwdLoginTest extends PassportStandInTestBase {

    @Before
    public void setUpLiteScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the device-fingerprint module the app's start registers
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        // The configuration with functions, UI handler and HTTP proxy is the same one the other
        // lite login tests build.
        AppContext.init(app, new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build(), null, true);
        // the lite screen's handler the app's start installs (PassportSdkInitializer → LoginImplInitializer)
        LoginImplInitializer.init();
    }

    @After
    public void dropLiteHandler() {
        // delegate is a static field, so without clearing it the handler installed in setUp would
        // outlive this test.
        LiteAccountProxy.delegate = null;
        // the terms its tests tick: the lite screen's destroy clears them, and these tests leave it open
        UserSession.getInstance().setPendingSwitch(false);
    }

    /**
     * Set each time a screen is opened, so that page() and the SMS-page check look at the screen
     * opened last.
     */
    private LiteAccountActivity activity;

    /**
     * Returns the password page's root view, or fails its assertion if no fragment tagged
     * LitePhonePwdLoginUI exists after the two clicks.
     */
    private View openPasswordPage() {
        Application app = ApplicationProvider.getApplicationContext();
        // Action 10 is the one the Navigator uses; start only queues the intent, which the next
        // line takes and builds into the activity as the system would.
        LiteAccountActivity.start(app, 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
        // the app's way there: the carrier page's change-account way → the SMS page's password-login way
        activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI").getView()
                .findViewById(R.id.psdk_change_left_tv).performClick();
        // A fragment switch commits asynchronously, so the looper is drained before the next
        // fragment is looked up by tag; without it findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView()
                .findViewById(R.id.psdk_change_left_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AbsLiteSuperPwdLoginUI page = (AbsLiteSuperPwdLoginUI) activity.getSupportFragmentManager().findFragmentByTag("LitePhonePwdLoginUI");
        assertNotNull(page);
        return page.getView();
    }

    /**
     * Fills phone and password, ticks the agreement with setChecked and clicks login. It then
     * polls up to 300 rounds of 10 ms (about 3 s) for AppContext.isLogin. It returns quietly on
     * timeout, so each caller decides the outcome by its own assertions.
     */
    private void login(View root, String phone, String password) throws InterruptedException {
        ((EditText) root.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) root.findViewById(R.id.et_pwd)).setText(password);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        for (int i = 0; i < 300 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void phoneAndPasswordLogTheAccountIn() throws Exception {
        // Registers the phone with password secret-1 before the screen opens, so the login below
        // meets an existing account.
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", "13900139100").add("passwd", "secret-1").build());

        login(openPasswordPage(), "13900139100", "secret-1");

        assertTrue(AppContext.isLogin());
        assertEquals("13900139100", PassportAccountInfo.getUserPhone());
    }

    @Test
    public void emailAndPasswordLogTheEmailAccountIn() throws Exception {
        // the stand-in's seeded e-mail account (stubs/server/passport_seed.json)
        login(openPasswordPage(), "fan@mail.example", "Passw0rd1");

        assertTrue(AppContext.isLogin());
        // An e-mail login stores both the account's e-mail and its phone, so both are checked.
        assertEquals("fan@mail.example", PassportAccountInfo.getUserEmail());
        assertEquals("13900000001", PassportAccountInfo.getUserPhone());
    }

    @Test
    public void riskCheckedAccountLogsInThroughTheVerificationCentre() throws Exception {
        // seeded as risk-checked (stubs/server/passport_seed.json): its login is answered P00223 first
        login(openPasswordPage(), "13900000003", "Captcha123");

        // login keeps polling through the first refused answer and the verification round that
        // follows, so only the final state is asserted.
        assertTrue(AppContext.isLogin());
        assertEquals("13900000003", PassportAccountInfo.getUserPhone());
    }

    @Test
    public void wrongPasswordKeepsTheUserOut() throws Exception {
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", "13900139101").add("passwd", "secret-1").build());
        View root = openPasswordPage();

        // Same registered phone with a different password; isLogin never turns true, so login
        // polls for its full 3 s.
        login(root, "13900139101", "secret-2");

        assertFalse(AppContext.isLogin());
        // The button is enabled again after the refusal, so the user can retry on the same page.
        assertTrue(root.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void unregisteredPhoneIsSentToSmsLoginWithTheNumber() throws Exception {
        // No account exists for this phone, so the login is not accepted and the screen moves on
        // to the SMS login page.
        login(openPasswordPage(), "13900139102", "secret-1");

        assertFalse(AppContext.isLogin());
        // The SMS page is found on the screen kept in activity by openPasswordPage, and its phone
        // field already holds the typed number.
        View sms = activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView();
        assertEquals("13900139102", ((EditText) sms.findViewById(R.id.et_phone)).getText().toString());
    }

    /**
     * A tag that is not on the screen ends in a NullPointerException rather than an assertion
     * failure.
     */
    private View page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tap(View view) {
        // Launch.tap is used instead of performClick, and the idle that follows lets posted work
        // such as fragment switches finish before the next lookup.
        Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's way there, by taps: the carrier page's and then the SMS page's other way. */
    private View tapToPasswordPage() {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        // Built from the intent that start queued, as openPasswordPage does, but without asserting
        // that the intent exists.
        activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        tap(page("LiteMobileLoginUI").findViewById(R.id.psdk_change_left_tv));
        tap(page("LiteSmsLoginUI").findViewById(R.id.psdk_change_left_tv));
        return page("LitePhonePwdLoginUI");
    }

    private void tapLogin(View root, String phone, String password) throws InterruptedException {
        ((EditText) root.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) root.findViewById(R.id.et_pwd)).setText(password);
        // The agreement is tapped only when unticked, since a tap on a ticked box would untick it.
        if (!((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).isChecked()) {
            tap(root.findViewById(R.id.psdk_cb_protocol_info));
        }
        tap(root.findViewById(R.id.tv_login));
        // idleMainLooperUntil from the base class keeps idling until the login lands, within the
        // bound of 300 given here.
        idleMainLooperUntil(AppContext::isLogin, 300);
    }

    @Test
    public void tapsLogTheAccountIn() throws Exception {
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", "13900139104").add("passwd", "secret-1").build());

        tapLogin(tapToPasswordPage(), "13900139104", "secret-1");

        assertTrue(AppContext.isLogin());
        assertEquals("13900139104", PassportAccountInfo.getUserPhone());

        // 退出登录 as settings sends it; the login that Mine opens then names the account to sign in again
        com.iqiyi.passportsdk.PassportModuleV2.getPassportExtraModule()
                .sendDataToModule(com.iqiyi.passportsdk.model.PassportExBean.obtain(201));
        // Sending bean 201 logs the user out before the call returns, so no idling is needed
        // before this check.
        assertFalse(AppContext.isLogin());
        // The screen is opened again with action 10 and built from its queued intent, as the first
        // time.
        LiteAccountActivity.start(ApplicationProvider.getApplicationContext(), 10);
        activity = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()).setup().get();
        // The re-login name masks the phone's middle digits: 13900139104 keeps its first three and
        // last four digits and shows as 139****9104.
        assertEquals("139****9104", ((android.widget.TextView) page("LiteMobileLoginUI").findViewById(R.id.tv_relogin_name)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetByATypedPhoneAndTheNewOneLogsIn() throws Exception {
        String phone = "13900139103";
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("passwd", "secret-1").build());
        // Paired with closeAccountScreen once the reset has finished.
        startAccountScreen();
        View passwordPage = tapToPasswordPage();

        tap(passwordPage.findViewById(R.id.tv_forget_pwd));
        // The forgotten-password link starts PhoneAccountActivity, and the test builds it from the
        // started intent as the system would.
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        PhoneAccountActivity account = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        // Each page switch is awaited both by page type and by a created view, because the page
        // object can exist before its view.
        idleMainLooperUntil(() -> account.getCurrentPage() instanceof ModifyPwdEntrancePage && account.getCurrentPage().getView() != null);
        tap(account.getCurrentPage().getView().findViewById(R.id.tv_submit));
        idleMainLooperUntil(() -> account.getCurrentPage() instanceof ModifyPwdPhonePage && account.getCurrentPage().getView() != null);
        View phonePage = account.getCurrentPage().getView();
        ((EditText) phonePage.findViewById(R.id.et_phone)).setText(phone);
        tap(phonePage.findViewById(R.id.tv_submit));
        // Also waits until the server holds a code for this phone, since the boxes below are
        // filled from it.
        idleMainLooperUntil(() -> account.getCurrentPage() instanceof PhoneVerifyCodeUI && account.getCurrentPage().getView() != null
                && server.passport().smsCode(phone) != null);
        String code = server.passport().smsCode(phone);
        // Types the code one digit per box, taking box ids from the base class's BOXES, so a code
        // of n digits fills the first n boxes.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) account.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        // No submit tap is needed after the last digit; filling the boxes moves the account screen
        // on to the new-password page.
        idleMainLooperUntil(() -> account.getCurrentPage() instanceof ModifyPwdApplyPage && account.getCurrentPage().getView() != null);
        View apply = account.getCurrentPage().getView();
        ((EditText) apply.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        ((EditText) apply.findViewById(R.id.et_passwd2)).setText("n3wPassw0rd");
        // Both fields carry the same new password before submitting.
        tap(apply.findViewById(R.id.tv_submit));
        // The account screen finishes itself once the new password is accepted, which is the
        // signal that the reset is done.
        idleMainLooperUntil(account::isFinishing);
        closeAccountScreen();

        // The password page opened before the reset is reused, and only the new password is tried,
        // so a successful login shows the reset reached the server.
        tapLogin(passwordPage, phone, "n3wPassw0rd");

        assertTrue(AppContext.isLogin());
        assertEquals(phone, PassportAccountInfo.getUserPhone());
    }
}
