/*
 * Drives the account hub by taps under Robolectric. Each test calls openHub, which keeps the
 * activity controller in a field so the @After method can destroy it. The test then taps a row and
 * idles the main looper until the expected page, dialog, cache entry or server state appears. The
 * password test checks its result by posting a login with the new password to the test server
 * rather than reading the screen. The security-centre test reads the intents its taps started from
 * the shadow application.
 */
package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.basecore.widget.alert.QuestionAlertDialog;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

import account.AccountPageTestBase;
import passport.base.ui.inspect.InspectSafePage;
import app.modifypwd.ModifyPwdApplyPage;
import launcher.Launch;
import okhttp3.FormBody;

/**
 * The account hub (account action -2) and its security centre by finger taps: the password row leads through the
 * phone's SMS code to a new password, the device row to the primary-device page, the logout row logs out, and each
 * security-centre row opens its passport web page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHubTapTest extends AccountPageTestBase {

    private ActivityController<PhoneAccountActivity> controller;

    @After
    public void closeHub() {
        controller.destroy();
    }

    private PhoneAccountActivity openHub() {
        controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        // The logout row's presence is the sign that the hub's layout is in place, so the rows the
        // tests tap can be looked up.
        idleUntil(() -> activity.findViewById(R.id.phone_my_setting_exit_login) != null, 100);
        return activity;
    }

    private static void tap(View view) {
        Launch.tap(view);
        // Idling the main looper after each tap runs the click handler and anything it posted
        // before the next view lookup or wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordRowLeadsThroughTheSmsCodeToANewPassword() throws Exception {
        PhoneAccountActivity activity = openHub();
        // The code left over from logging in is kept so the later wait can tell when a fresh code
        // has been sent for the password change.
        String loginCode = server.passport().smsCode(PHONE);

        tap(activity.findViewById(R.id.ll_user_pwd));
        idleUntil(() -> activity.getCurrentPage() instanceof InspectSafePage && activity.getCurrentPage().getView() != null, 300);
        tap(activity.getCurrentPage().getView().findViewById(R.id.tv_inspect_phone));
        // Waits for the code page and also for a code different from loginCode; without the second
        // check the stale login code could be typed into the boxes.
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI && activity.getCurrentPage().getView() != null
                && server.passport().smsCode(PHONE) != null && !server.passport().smsCode(PHONE).equals(loginCode), 500);
        String code = server.passport().smsCode(PHONE);
        // Types one digit per box, so BOXES needs at least code.length() entries; for example,
        // code "482913" puts "4" in BOXES[0] and "3" in BOXES[5].
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleUntil(() -> activity.getCurrentPage() instanceof ModifyPwdApplyPage && activity.getCurrentPage().getView() != null, 500);
        View apply = activity.getCurrentPage().getView();
        ((EditText) apply.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        ((EditText) apply.findViewById(R.id.et_passwd2)).setText("n3wPassw0rd");
        tap(apply.findViewById(R.id.tv_submit));
        // A one-element array lets the lambda store the last answer code, which the assertion
        // reads after the wait.
        String[] answer = new String[1];
        idleUntil(() -> {
            try {
                // Logs in with the new password on each idle pass; the server's "A00000" answer
                // ends the wait.
                answer[0] = new JSONObject(post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                        .add("email", PHONE).add("passwd", "n3wPassw0rd").build())).getString("code");
            } catch (Exception e) {
                // A failed request or an answer without "code" counts as not yet changed, so the
                // polling keeps going instead of failing the test.
                return false;
            }
            return "A00000".equals(answer[0]);
        }, 300);

        assertEquals("A00000", answer[0]);
    }

    @Test
    public void deviceRowOpensThePrimaryDevicePage() {
        PhoneAccountActivity activity = openHub();

        tap(activity.findViewById(R.id.ll_device_manage));
        // The device page fills MdeviceCache once the device info arrives, so the wait is on the
        // cache rather than on a view.
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);

        assertNotNull(MdeviceCache.getInstance().getMdeviceInfo());
        assertTrue(activity.findViewById(R.id.ll_primary_device_switch).isShown());
    }

    @Test
    public void logoutRowLogsOutOnceConfirmed() {
        // the passport module the app's start registers (PassportBootstrap), which asks before logging out
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, PassportModuleV2.getPassportExtraModule());
        PhoneAccountActivity activity = openHub();

        tap(activity.findViewById(R.id.phone_my_setting_exit_login));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QuestionAlertDialog, 300);
        // The tap alone only shows the confirmation dialog; the account is still logged in until
        // its confirm button is tapped.
        assertTrue(AppContext.isLogin());
        tap(((QuestionAlertDialog) ShadowDialog.getLatestDialog()).getConfirmButton());
        idleUntil(() -> !AppContext.isLogin(), 300);

        assertFalse(AppContext.isLogin());
        // After logging out, the hub activity is expected to be finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityCentreRowsOpenTheirPages() {
        // the server's switch for the hub's security entry (no code of the app sets it)
        PassportPrefs.setShowSecurityEnter(true);
        PhoneAccountActivity activity = openHub();
        tap(activity.findViewById(R.id.phone_my_setting_security_center_layout));
        idleUntil(() -> activity.getCurrentPage() instanceof SecurityCenterPage && activity.getCurrentPage().getView() != null, 100);
        View centre = activity.getCurrentPage().getView();
        Application app = ApplicationProvider.getApplicationContext();
        // rows and paths are parallel arrays: tapping rows[i] must start a page whose H5URL begins
        // with base plus paths[i], so both arrays need the same length.
        int[] rows = {R.id.ll_login_record, R.id.ll_account_appeal, R.id.ll_logout_account};
        String[] paths = {"/m/security/loginRecord", "/m5/security/appealIndex.html", "/m/security/cancellation"};

        for (int i = 0; i < rows.length; i++) {
            tap(centre.findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own tap started.
            Intent page = shadowOf(app).getNextStartedActivity();
            assertNotNull(page);
            assertEquals(PWebViewActivity.class.getName(), page.getComponent().getClassName());
            // A prefix check: anything after the path in H5URL is not compared, and the URL itself
            // is the failure message.
            assertTrue(page.getStringExtra("H5URL"), page.getStringExtra("H5URL").startsWith(base + paths[i]));
        }
    }
}
