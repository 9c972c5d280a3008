package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import launcher.Launch;
import okhttp3.FormBody;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import psdk.view.PVCE;

/**
 * The primary-device page (account action 31): this device is made the account's primary one
 * with the code the stand-in sent to the account's phone; logged out, it logs in again by password
 * on the lite screen with no second verify (P00950 is for the account's other devices).
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePrimaryDeviceFragmentTest extends AccountPageTestBase {

    /** Logs out, then in with the phone and password on the lite screen's password page, by taps. */
    private void logInAgainByPassword(String password) {
        AppContext.logoutSilently();
        LoginImplInitializer.init();
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        ActivityController<LiteAccountActivity> liteScreen = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LiteAccountActivity lite = liteScreen.get();
        // the carrier page's change-account way, then the SMS page's password way
        for (String page : new String[]{"LiteMobileLoginUI", "LiteSmsLoginUI"}) {
            Launch.tap(lite.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.psdk_change_left_tv));
            idleUntil(() -> false, 5);
        }
        View page = lite.getSupportFragmentManager().findFragmentByTag("LitePhonePwdLoginUI").getView();
        ((android.widget.EditText) page.findViewById(R.id.et_phone)).setText(PHONE);
        ((android.widget.EditText) page.findViewById(R.id.et_pwd)).setText(password);
        Launch.tap(page.findViewById(R.id.psdk_cb_protocol_info));
        Launch.tap(page.findViewById(R.id.tv_login));
        idleUntil(AppContext::isLogin, 300);
        liteScreen.destroy();
        LiteAccountProxy.delegate = null;
    }

    @Test
    public void thisDeviceBecomesPrimaryAndLogsInAgain() throws Exception {
        String password = "Primary" + PHONE.substring(7);
        post("/pages/secure/password/chpasswd.action", new FormBody.Builder()
                .add("authcookie", PassportAccountInfo.getAuthCookie()).add("newpass", password).build());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(31, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);
        View primarySwitch = activity.findViewById(R.id.ll_primary_device_switch);
        assertFalse(activity.findViewById(R.id.iv_primary_device_switch).isSelected());

        Launch.tap(primarySwitch);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog") != null, 300);
        VerifyCodeDialog dialog = (VerifyCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        PVCE codeInput = dialog.getDialog().findViewById(R.id.et_verify_code);
        codeInput.setText(server.passport().smsCode(PHONE));
        idleUntil(() -> activity.findViewById(R.id.iv_primary_device_switch).isSelected(), 300);

        assertTrue(activity.findViewById(R.id.iv_primary_device_switch).isSelected());
        controller.destroy();
        logInAgainByPassword(password);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }
}
