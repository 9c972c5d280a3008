/*
 * Drives a finger login that starts on the lite SMS login page and ends on the full-screen code
 * page, against a server that wants an SMS step first. The setup fakes a device with fingerprint
 * hardware and one enrolled finger, starts the passport context with the HTTP proxy and UI
 * handler, and installs the lite handler. The test must first call
 * fingerOnAndPrimaryDeviceElsewhere, which turns finger login on and then makes a second session
 * the account's primary device. Only then does it log out, take the finger on the lite page and
 * type the new code. The teardown clears the lite delegate and the API singleton's SMS-step flag,
 * since both outlive a test.
 */
package com.iqiyi.pui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import okhttp3.FormBody;

/**
 * Finger login from the lite screen's SMS login page (its handler installed, as the SDK's start
 * does) when the server asks SMS first (the account's primary device is another one): the page's
 * finger entry takes the finger, a code goes to the phone, the lite panel hands the SMS step to the
 * full-screen code page (page action 14), and the typed code logs the account in with the finger's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteFingerSmsLoginTest extends PassportStandInTestBase {

    /**
     * One number serves as the signed-in account, the other session's account and the code target;
     * server.passport().smsCode(PHONE) reads the latest code sent to it.
     */
    private static final String PHONE = "13800138023";
    /**
     * Shadow of the system FingerprintManager; authenticationSucceeds on it answers whichever
     * finger prompt is open, both while enabling and on the lite page.
     */
    private ShadowFingerprintManager reader;

    @Before
    public void setUpFingerAndScreens() {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        // Declares the fingerprint system feature to Robolectric's PackageManager, alongside the
        // detected hardware and the one enrolled finger set just below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setPassportApi(new PassportHttpProxy()).setUiApi(new PassportUiHandler()).build(), null, true);
        LoginImplInitializer.init(); // the lite screen's handler, as the SDK's start installs it
    }

    @After
    public void forgetTheSmsStep() throws Exception {
        // Reset by reflection because smsVerifyNeeded is a private field of the PassportAccountApi
        // singleton; this test leaves it true (asserted in the test), and the next test in the
        // same process would otherwise start with it set.
        closeAccountScreen();
        LiteAccountProxy.delegate = null;
        java.lang.reflect.Field needed = PassportAccountApi.class.getDeclaredField("smsVerifyNeeded");
        needed.setAccessible(true);
        needed.set(PassportAccountApi.getInstance(), false);
    }

    /** Finger login turned on for the account on this device; then its primary device is set from another session. */
    private void fingerOnAndPrimaryDeviceElsewhere() throws Exception {
        signIn(PHONE);
        // as the login pages keep the account's phone once logged in
        com.iqiyi.passportsdk.model.UserInfo user = AppContext.getUserInfoCopy();
        user.getLoginResponse().phone = PHONE;
        AppContext.saveUserInfo(user);
        // Stores the user id as the last successful login contact, next to the phone saved in the
        // login response above.
        com.iqiyi.psdk.base.prefs.PassportPrefs.saveSuccessLoginUserContact(user.getLoginResponse().getUserId());
        ActivityController<PassportFingerLoginActivity> set = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        FingerLoginHelper.enableFingerLogin(set.get(), "", null, null);
        String prompt = ApplicationProvider.getApplicationContext().getString(R.string.psdk_login_by_finger);
        // Waits until the latest alert dialog's title is the finger-login prompt before succeeding
        // the scan; contentEquals is used because getTitle returns a CharSequence.
        idleMainLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        reader.authenticationSucceeds();
        // Finger login counts as on only once a seed is available after the successful scan, so
        // the helper blocks until then.
        idleMainLooperUntil(FingerprintHelper::isSeedAvailable);
        set.destroy();
        // signInElsewhere returns the raw login JSON; its data.authcookie identifies the second
        // session, not the one in AppContext.
        String other = new JSONObject(signInElsewhere()).getJSONObject("data").getString("authcookie");
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        // A fresh code is sent first because set_mdevice takes the latest code, read back from the
        // server, together with the other session's cookie.
        post("/apis/user/set_mdevice.action", new FormBody.Builder().add("authcookie", other)
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        Intent status = new Intent(ApplicationProvider.getApplicationContext(), PassportFingerLoginActivity.class).putExtra("key_action", 1003);
        // The status-check screen (key_action 1003) runs against the server and finishes by
        // itself; the test waits for that and then destroys it, after which needsSmsVerify reads
        // true.
        ActivityController<PassportFingerLoginActivity> check = Robolectric.buildActivity(PassportFingerLoginActivity.class, status).setup();
        idleMainLooperUntil(() -> check.get().isFinishing());
        check.destroy();
    }

    /**
     * Sends a code and logs the same phone in by that code over HTTP, giving a second session that
     * leaves the app's login untouched.
     */
    private String signInElsewhere() throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        return post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
    }

    @Test
    public void theLiteSmsPagesFingerEntryLogsInAfterTheSmsStep() throws Exception {
        fingerOnAndPrimaryDeviceElsewhere();
        // Guards the premise: without the flag the lite flow below would not take the SMS step the
        // test is about.
        assertTrue(PassportAccountApi.getInstance().needsSmsVerify());
        // Logging out leaves the finger login as the only way the later isLogin check can come
        // true.
        AppContext.logout();
        Application app = ApplicationProvider.getApplicationContext();
        ActivityController<LiteAccountActivity> lite = openLiteSmsLogin();
        // The agreement box is ticked before the finger entry is tapped.
        View page = lite.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView();
        ((CompoundButton) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);

        // Taps the page's finger entry, then waits until a finger prompt is in progress so the
        // scan below has something to answer.
        page.findViewById(R.id.psdk_change_right_tv).performClick();
        idleMainLooperUntil(FingerprintHelper::isAuthInProgress);
        // Records the code before the scan so the wait below can tell a newly sent code; if it is
        // null, equals on the new code returns false and any code counts.
        String before = server.passport().smsCode(PHONE);
        reader.authenticationSucceeds();
        idleMainLooperUntil(() -> lite.get().isFinishing() && server.passport().smsCode(PHONE) != null
                && !server.passport().smsCode(PHONE).equals(before));
        // Robolectric does not launch started activities, so the test pops the recorded intent and
        // builds the code page itself, keeping it in accountScreen for the teardown.
        Intent codePage = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), codePage.getComponent().getClassName());
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, codePage).setup();
        PhoneAccountActivity login = accountScreen.get();
        idleMainLooperUntil(() -> login.getCurrentPage() instanceof PhoneVerifyCodeUI && login.getCurrentPage().getView() != null);
        String code = server.passport().smsCode(PHONE);
        // Six boxes, one digit each: a code such as 123456 puts 1 in block1 and 6 in block6; a
        // code longer than six characters would overrun the array.
        int[] boxes = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
                R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) login.getCurrentPage().getView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // No submit tap follows; the test relies on filling the last box to start the login.
        idleMainLooperUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
        // The lite activity is destroyed here, while the code page is closed by the teardown.
        lite.destroy();
    }
}
