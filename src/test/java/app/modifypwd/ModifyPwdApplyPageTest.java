/*
 * Signs a phone number in at the sign-in server and opens the account screen straight on the
 * password-change apply page. It types the same new password into both fields, submits, and waits
 * for the success toast. It then posts a password login with that password to the server and
 * expects the success code A00000.
 */
package app.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;

import okhttp3.FormBody;

/**
 * The password change of the account screen: on the apply page (where the verification leads)
 * the new password typed twice goes to the sign-in stand-in for the logged-in account, which then
 * takes it for a password login.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdApplyPageTest extends PassportStandInTestBase {

    @After
    public void unregisterFingerprintModule() {
        // The test registers the fingerprint module into a shared static manager, so it is removed
        // after each run, here through the v2 manager.
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    @Test
    public void newPasswordTypedTwiceIsTheAccountsPassword() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The account screens' passport host is set up first, ahead of signIn and of building the
        // activity.
        initPassportForAccountScreens(app);
        // the app context and the device fingerprint module the app registers at start (the account screen asks it)
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        signIn("13900139070");
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class)).setup().get();
        // Shows the apply page by its UiId ordinal with no arguments, skipping the verification
        // steps.
        activity.showPage(UiId.MODIFY_PWD_APPLY.ordinal(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the root of the password field's view, so the lookups below search the whole
        // window rather than one container.
        View page = activity.findViewById(R.id.et_passwd).getRootView();

        ((EditText) page.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        ((EditText) page.findViewById(R.id.et_passwd2)).setText("n3wPassw0rd");
        page.findViewById(R.id.tv_submit).performClick();
        String success = app.getString(R.string.psdk_modify_pwd_apply_success);
        // Polls up to 500 times with 10 ms sleeps until the latest toast is the success text; the
        // assertion after the loop fails if that toast never came.
        for (int i = 0; i < 500 && !success.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(success, ShadowToast.getTextOfLatestToast());
        // mobile_login.action takes the phone number in the email field; A00000 means the server
        // accepted the new password.
        String login = post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", "13900139070").add("passwd", "n3wPassw0rd").build());
        assertEquals("A00000", new JSONObject(login).getString("code"));
    }
}
