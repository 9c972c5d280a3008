/*
 * Drives PhoneAccountActivity under Robolectric through three account flows against the passport
 * server the base class runs: QR-code login, setting the primary device, and the youth-mode
 * identity step. Each test first repeats the app's passport start-up. It then opens the activity
 * with an "actionid" extra that picks the page, and waits in bounded loops that idle the main
 * looper and sleep briefly so work from other threads can post back. Steps taken on another device
 * go straight to the server through post. Results are read from the UI, AppContext,
 * PassportAccountInfo or the server. The @After method clears the process-wide registrations and
 * static hooks.
 */
package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import androidx.test.core.app.ApplicationProvider;

import account.lite.LiteAccountProxy;
import app.deviceid.DeviceIdProvider;
import app.login.impl.BridgeConfig;
import app.login.impl.ZalvofenHandler;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdkInitializer;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.velreren.security.fp.FingerPrintModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import okhttp3.FormBody;

/** The full-screen login and account screen: QR login (action 11), setting this device as the primary one (action 20) and the youth-mode appeal's identity step (action 51). */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountActivityTest extends PassportStandInTestBase {

    /** The passport part of the app's start (PassportInit, PingbackBootstrap, PassportBootstrap.initModules). */
    private void startAppPassport() {
        // the passport SDK as the app sets it up (PassportInit.initConfig), with the app's login UI and bridges
        Context context = ApplicationProvider.getApplicationContext();
        // The passport database is opened first; the SDK init that follows is given the app's UI
        // handler, HTTP proxy, default functions and this context's package name.
        PassportInit.initDB(context);
        PassportSdkInitializer.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, context.getPackageName());
        // the app context and the device fingerprint module the app sets at start (PingbackBootstrap, PassportBootstrap.initModules)
        QyContext.setAppContext(context);
        // The fingerprint module goes in through the icommunication ModuleManager singleton, while
        // the host client below goes into the v2 ModuleManager's static registry under its client
        // key.
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        // The cast holds because the Robolectric application context is the Application object
        // itself.
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn((Application) context));
    }

    @Test
    public void qrCodeConfirmedOnAnotherDeviceLogsThisOneIn() throws Exception {
        startAppPassport();
        // Logged out first so the QR page does not start from a session an earlier test left; the
        // login check at the end then shows the QR confirm produced it.
        AppContext.logoutSilently();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 11);
        // setup() moves the activity through create, start and resume, which starts the page's
        // work for action 11.
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        ImageView qr = activity.findViewById(R.id.psdk_iv_qr_code);
        // Up to 300 rounds of idle plus a 10 ms sleep, about 3 s, until the QR image is set; the
        // loop gives up silently and the assertion after it reports the failure.
        for (int i = 0; i < 300 && qr.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(qr.getDrawable());

        // the other device, signed in by SMS, scans the code and confirms
        String phone = "13800138021";
        // SMS send, then SMS login: smsCode returns the code the server issued for this phone, and
        // data.authcookie in the login reply is the other device's session.
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        String cookie = new JSONObject(login).getJSONObject("data").getString("authcookie");
        // Confirms the newest QR token the server issued, which is the one this activity's page
        // requested, using the other device's cookie.
        post("/apis/qrcode/token_login_confirm.action", new FormBody.Builder()
                .add("token", server.passport().lastQrToken()).add("authcookie", cookie).build());

        // idleFor advances the looper clock 100 ms per round so delayed posts from the page can
        // fire; 200 rounds allow 20 s of looper time.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertTrue(AppContext.isLogin());
        assertEquals(phone, PassportAccountInfo.getUserPhone());
        controller.destroy();
    }

    @Test
    public void primaryDeviceIsSetFromThePhoneNumberPage() throws Exception {
        startAppPassport();
        String phone = "13800138031";
        // signIn logs this phone in; the phone field of the login response is then set by hand so
        // the current user carries the number the action-20 page works with.
        signIn(phone);
        AppContext.getCurrentUser().getLoginResponse().phone = phone;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 20);
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting leads to an SMS-code step; the loop waits until a fragment tagged
        // VerifyCodeDialog has been added.
        activity.findViewById(R.id.tv_submit).performClick();
        DialogFragment dialog = null;
        for (int i = 0; i < 300 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        }
        assertNotNull(dialog);
        // One more idle lets the dialog build its view before its code field is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // the code the phone received, typed into the dialog
        EditText code = dialog.getDialog().findViewById(R.id.et_verify_code);
        // Entering the text is the only input; nothing is clicked afterwards, so the dialog has to
        // act once the code is typed.
        code.setText(server.passport().smsCode(phone));
        String info = "";
        // Polls the server's device info for this cookie and device id until account_state is 1;
        // info is empty until the first reply, and the assertion prints the last reply when it
        // fails.
        for (int i = 0; i < 300 && !info.contains("\"account_state\":1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // asked as this phone (its device id): the primary device is this one
            info = post("/apis/user/account_mdevice_info.action", new FormBody.Builder().add("authcookie", PassportAccountInfo.getAuthCookie())
                    .add("device_id", DeviceIdProvider.getDeviceId(ApplicationProvider.getApplicationContext())).build());
        }
        assertTrue(info, info.contains("\"account_state\":1"));
        controller.destroy();
    }

    @Test
    public void youthIdentityVerifiedGoesOnToTheAppeal() throws Exception {
        startAppPassport();
        signIn("13800138041");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 51);
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        // A fixed 50 rounds, about 0.5 s, let the identity page settle; no condition is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ((EditText) activity.findViewById(R.id.et_real_name)).setText("Li Lei");
        ((EditText) activity.findViewById(R.id.et_id_card)).setText("11010519491231002X");
        activity.findViewById(R.id.tv_submit).performClick();
        // The activity reports its page as an int, compared here with the ordinal of
        // YOUTH_APPEAL_PAGE.
        for (int i = 0; i < 300 && activity.getCurrentPageId() != UiId.YOUTH_APPEAL_PAGE.ordinal(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(UiId.YOUTH_APPEAL_PAGE.ordinal(), activity.getCurrentPageId());
        controller.destroy();
    }

    /** The app's start sets these once a process; later tests in this JVM start without them. */
    @After
    public void clearAppStart() {
        // Both module keys leave the v2 registry, and the static hooks are nulled so nothing from
        // this run's start-up reaches the next test.
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        LiteAccountProxy.delegate = null;
        ZalvofenHandler.factory = null;
        BridgeConfig.deviceBridge = null;
    }
}
