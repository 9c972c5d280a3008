package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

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
import app.deviceid.DeviceIdProvider;
import launcher.Launch;
import okhttp3.FormBody;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import psdk.view.PVCE;

/**
 * The primary-device page (account action 31): this device (the device id its requests carry) is made
 * the account's primary one with the code the stand-in sent to the account's phone; another phone's
 * password login gets the second verify (P00950), while this one, logged out, logs in again by password
 * on the lite screen with none, its session being the primary device's.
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
        // the primary device is this phone: the id its requests carry (the pingbacks' one)
        String thisPhone = DeviceIdProvider.getDeviceId(ApplicationProvider.getApplicationContext());
        JSONObject info = new JSONObject(post("/apis/user/account_mdevice_info.action", new FormBody.Builder()
                .add("authcookie", PassportAccountInfo.getAuthCookie()).build()));
        assertEquals(thisPhone, info.getJSONObject("data").getString("mdevice_id"));
        // another phone with the right password is asked to verify
        JSONObject other = new JSONObject(post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", PHONE).add("passwd", password).add("device_id", "other-" + thisPhone).build()));
        assertEquals("P00950", other.getString("code"));
        controller.destroy();
        AppContext.logoutSilently();
        ActivityController<LiteAccountActivity> lite = tapPasswordLogin(PHONE, password);
        idleUntil(AppContext::isLogin, 300);
        lite.destroy();

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
        // the new session is this phone's: listed as the primary device
        JSONObject devices = new JSONObject(post("/apis/ppdevice/get_online_device.action", new FormBody.Builder()
                .add("authcookie", PassportAccountInfo.getAuthCookie()).build())).getJSONObject("data");
        boolean current = false;
        for (int i = 0; i < devices.getJSONArray("device_list").length(); i++) {
            JSONObject device = devices.getJSONArray("device_list").getJSONObject(i);
            current |= device.getInt("isCurrent") == 1 && device.getInt("isMaster") == 1;
        }
        assertTrue(devices.toString(), current);
    }
}
