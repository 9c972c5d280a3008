package app.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.SmsLoginFragment;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import okhttp3.FormBody;

/**
 * A forgotten password reset by the phone (PhoneAccountActivity action 15, logged out after an SMS
 * login of the seeded account): the entrance's phone way, the SMS code sent to the last account's
 * phone and the new password typed twice on the apply page make it the account's password; the old
 * one no longer logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdBySmsTest extends PassportStandInTestBase {

    /** Seeded in passport_seed.json with the password Passw0rd1. */
    private static final String PHONE = "13900000001";
    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    private void typeCode(PhoneAccountActivity activity, String oldCode) throws InterruptedException {
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI && activity.getCurrentPage().getView() != null
                && server.passport().smsCode(PHONE) != null && !server.passport().smsCode(PHONE).equals(oldCode));
        String code = server.passport().smsCode(PHONE);
        View codePage = activity.getCurrentPage().getView();
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codePage.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
    }

    private String passwordLogin(String password) throws Exception {
        return new JSONObject(post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", PHONE).add("passwd", password).build())).getString("code");
    }

    @Test
    public void smsCodeOfTheLastPhoneResetsThePassword() throws Exception {
        startAccountScreen();
        // an SMS login of the phone, then the user's own logout
        PhoneAccountActivity login = openAccountScreen(10);
        idleMainLooperUntil(() -> login.getCurrentPage() instanceof SmsLoginFragment && login.getCurrentPage().getView() != null);
        View root = login.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        typeCode(login, null);
        idleMainLooperUntil(AppContext::isLogin);
        AppContext.logoutEndingSession();
        assertFalse(AppContext.isLogin());

        PhoneAccountActivity activity = openAccountScreen(15);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdEntrancePage && activity.getCurrentPage().getView() != null);
        String loginCode = server.passport().smsCode(PHONE);
        // the last account's phone is known: its way goes straight to the SMS code
        activity.getCurrentPage().getView().findViewById(R.id.tv_submit).performClick();
        typeCode(activity, loginCode);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdApplyPage && activity.getCurrentPage().getView() != null);
        View apply = activity.getCurrentPage().getView();
        ((EditText) apply.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        ((EditText) apply.findViewById(R.id.et_passwd2)).setText("n3wPassw0rd");
        apply.findViewById(R.id.tv_submit).performClick();
        idleMainLooperUntil(activity::isFinishing);

        assertEquals("A00000", passwordLogin("n3wPassw0rd"));
        assertEquals("P00117", passwordLogin("Passw0rd1"));
    }
}
