package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
import psdk.view.PVCE;

/**
 * The primary-device page (account action 31): this device is made the account's primary one
 * with the code the stand-in sent to the account's phone; a wrong code leaves it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePrimaryDeviceFragmentTest extends AccountPageTestBase {

    @Test
    public void thisDeviceBecomesPrimaryWithTheSmsCode() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(31, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);
        View primarySwitch = activity.findViewById(R.id.ll_primary_device_switch);
        assertFalse(activity.findViewById(R.id.iv_primary_device_switch).isSelected());

        primarySwitch.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog") != null, 300);
        VerifyCodeDialog dialog = (VerifyCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        PVCE codeInput = dialog.getDialog().findViewById(R.id.et_verify_code);
        codeInput.setText(server.passport().smsCode(PHONE));
        idleUntil(() -> activity.findViewById(R.id.iv_primary_device_switch).isSelected(), 300);

        assertTrue(activity.findViewById(R.id.iv_primary_device_switch).isSelected());
        String info = post("/apis/user/account_mdevice_info.action", new okhttp3.FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        assertEquals(1, new JSONObject(info).getJSONObject("data").getJSONObject("master").getInt("account_state"));
        controller.destroy();
    }
}
