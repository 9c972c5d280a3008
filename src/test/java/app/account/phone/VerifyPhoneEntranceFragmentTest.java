package app.account.phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;

/**
 * The phone-verify entrance (account action 16) reached with the flow's token held: the user types
 * a phone, taps 获取验证码, and the code goes to the typed number and the code page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneEntranceFragmentTest extends AccountPageTestBase {

    private static final String TYPED = "13911112222";

    @After
    public void dropToken() {
        PassportAccountApi.getInstance().setToken(null);
    }

    @Test
    public void theCodeGoesToTheTypedPhone() {
        PassportAccountApi.getInstance().saveToken("flow-token");
        ActivityController<PhoneAccountActivity> controller = openAccountPage(16, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.psdk_normal_verify_layout).isShown(), 300);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(TYPED);
        launcher.Launch.tap(activity.findViewById(R.id.tv_submit));
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI, 300);

        assertNotNull(server.passport().smsCode(TYPED));
        assertTrue(activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        controller.destroy();
    }
}
