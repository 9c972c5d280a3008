package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import account.AccountPageTestBase;
import okhttp3.FormBody;

/**
 * The settings hub's linked-accounts row: the sign-in SDK's switches, which the app's start
 * fetches from the sign-in server (the check a few seconds after the start), turn the row on, and
 * the row shows how many other accounts this device has signed in (check_acc); the hub keeps the
 * account's bind type on the user (bind_type).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageRowTest extends AccountPageTestBase {

    @Test
    public void theStartsSwitchesShowTheDevicesOtherAccounts() throws Exception {
        // another account signed in on this device earlier
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", "13700007777").build());
        post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", "13700007777").add("authCode", server.passport().smsCode("13700007777")).build());
        // the start's check (AuthChecker, 8 s after the start: PassportBootstrapTest) asks the sign-in server for the SDK's switches
        PassportBusinessApi.requestMobileAppKey();
        idleUntil(PassportPrefs::getAccountManage, 300);
        assertTrue(PassportPrefs.getAccountManage());

        ActivityController<PhoneAccountActivity> controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.ll_account_manage) != null
                && activity.findViewById(R.id.ll_account_manage).getVisibility() == View.VISIBLE, 300);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_account_manage).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_account_num)).getText().toString());
        // the hub also asked the account's bind type (a phone is bound: "1") and keeps it on the user
        idleUntil(() -> "1".equals(com.iqiyi.psdk.base.AppContext.getCurrentUser().getLoginResponse().bind_type), 300);
        assertEquals("1", com.iqiyi.psdk.base.AppContext.getCurrentUser().getLoginResponse().bind_type);
        controller.destroy();
    }
}
