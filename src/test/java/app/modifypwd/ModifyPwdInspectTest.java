package app.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import okhttp3.FormBody;
import passport.base.ui.inspect.InspectSafePage;

/**
 * Changing the password of the logged-in account (PhoneAccountActivity action 15): the safety
 * inspection by the account's phone (InspectSafePage → the SMS-code page), then the new password
 * typed twice on the apply page is the account's password at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdInspectTest extends PassportStandInTestBase {

    private static final String PHONE = "13900139340";

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    @Test
    public void phoneInspectionLeadsToTheNewPassword() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        startAccountScreen();
        signIn(PHONE);
        // Copies the signed-in user, gives its login response this phone with area code 86 and
        // saves it back, so the account screen opened next sees an account with a known phone.
        UserInfo user = AppContext.getUserInfoCopy();
        user.getLoginResponse().phone = PHONE;
        user.getLoginResponse().area_code = "86";
        AppContext.saveUserInfo(user);
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 15);
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = accountScreen.get();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof InspectSafePage && activity.getCurrentPage().getView() != null);
        assertTrue(activity.getCurrentPage() instanceof InspectSafePage);
        // The code sent during sign-in is remembered here so the wait below can tell the
        // inspection's newly sent code apart from it.
        String loginCode = server.passport().smsCode(PHONE);

        activity.getCurrentPage().getView().findViewById(R.id.tv_inspect_phone).performClick();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI && activity.getCurrentPage().getView() != null
                && server.passport().smsCode(PHONE) != null && !server.passport().smsCode(PHONE).equals(loginCode));
        String code = server.passport().smsCode(PHONE);
        View codePage = activity.getCurrentPage().getView();
        // Types the code one character per box, in order, the i-th character into BOXES[i].
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codePage.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdApplyPage && activity.getCurrentPage().getView() != null);
        assertTrue(activity.getCurrentPage() instanceof ModifyPwdApplyPage);
        View apply = activity.getCurrentPage().getView();
        ((EditText) apply.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        ((EditText) apply.findViewById(R.id.et_passwd2)).setText("n3wPassw0rd");
        apply.findViewById(R.id.tv_submit).performClick();
        // The expected toast text is taken from the app's resources, so the wait compares against
        // the same string the apply page shows.
        String success = app.getString(R.string.psdk_modify_pwd_apply_success);
        idleMainLooperUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(success, ShadowToast.getTextOfLatestToast());
        String login = post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", PHONE).add("passwd", "n3wPassw0rd").build());
        assertEquals("A00000", new JSONObject(login).getString("code"));
    }
}
