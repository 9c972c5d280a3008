package app.account.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.AccountPageTestBase;

/**
 * The phone-verify entrance (account action 16): the seeded account whose phone is to be verified
 * (stubs/server/passport_seed.json) logs in by password on the lite screen, is answered P00807 and
 * the entrance opens with the flow's token; the user types the phone, taps 获取验证码, the code page
 * opens, and the code sent to the phone verifies it and logs the account in.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneEntranceFragmentTest extends AccountPageTestBase {

    @After
    public void dropToken() {
        PassportAccountApi.getInstance().setToken(null);
    }

    @Test
    public void aLoginToVerifyReachesTheEntranceAndItsCodePage() throws Exception {
        AppContext.logoutSilently();
        String phone = "13900000006";
        ActivityController<LiteAccountActivity> lite = tapPasswordLogin(phone, "Verify123");
        Application app = ApplicationProvider.getApplicationContext();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 300);
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.psdk_normal_verify_layout).isShown(), 300);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        launcher.Launch.tap(activity.findViewById(R.id.tv_submit));
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI, 300);
        assertTrue(activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        String code = server.passport().smsCode(phone);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleUntil(AppContext::isLogin, 300);

        assertTrue(AppContext.isLogin());
        assertEquals(phone, PassportAccountInfo.getUserPhone());
        controller.destroy();
        lite.destroy();
    }
}
