package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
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
        AppContext.logoutSilently();
        ActivityController<LiteAccountActivity> lite = tapPasswordLogin(PHONE, password);
        idleUntil(AppContext::isLogin, 300);
        lite.destroy();

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }
}
