/*
 * Drives the account screen through login, an e-mail inspection and a phone bind, against the
 * sign-in server run by PassportStandInTestBase. Each step types into the current page's views,
 * clicks its button, and idles the main looper until the next page appears. Where a step sends a
 * code, it also waits until the server holds that code. The codes are read back from the server by
 * phone number and typed in. Finally the test asks the server for the user info with the login's
 * auth cookie and checks the bound phone.
 */
package passport.base.ui.bind;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import passport.base.ui.inspect.InspectSafePage;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.iqiyi.pui.verify.VerifyEmailCodePage;
import org.json.JSONObject;
import okhttp3.FormBody;

/**
 * Bind a phone (logged in, after the safety inspection by e-mail, account action 3): the bind page
 * sends the typed number a code for the inspection's bind action, and the code typed on the code
 * page binds that number to the account at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumberPageTest extends PassportStandInTestBase {

    /**
     * PHONE is the number the seeded account logs in with, and the e-mail code is filed under it.
     * NEW_PHONE is the number being bound, and the SMS code is filed under it.
     */
    private static final String PHONE = "13900000001";
    private static final String NEW_PHONE = "13900139055";

    /**
     * Each test gets a fresh account screen from the base class, and it is closed after the test.
     */
    @Before
    public void setUpAccountScreen() throws Exception {
        startAccountScreen();
    }

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    /**
     * The code page has six boxes of one digit each. A code longer than six would run past this
     * array in the loop below.
     */
    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    @Test
    public void theTypedNumberIsBoundWithItsCode() throws Exception {
        // the seeded e-mail account logs in with its password, then passes the e-mail inspection
        PhoneAccountActivity login = openAccountScreen(30);
        idleMainLooperUntil(() -> login.getCurrentPage() instanceof LoginByPhoneFragment);
        View root = login.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Passw0rd1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        // Waits until the SDK reports a logged-in user, so the inspection screen is opened as that
        // user.
        idleMainLooperUntil(AppContext::isLogin);
        // Action 3 opens the safety inspection for the account now logged in.
        PhoneAccountActivity activity = openAccountScreen(3);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof InspectSafePage);
        activity.getCurrentPage().getView().findViewById(R.id.tv_inspect_email).performClick();
        // The page appearing and the code being sent are waited for together, since the code is
        // read right after.
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof VerifyEmailCodePage && server.passport().mailCode(PHONE) != null);
        View mail = activity.getCurrentPage().getView();
        ((EditText) mail.findViewById(R.id.et_email_code)).setText(server.passport().mailCode(PHONE));
        mail.findViewById(R.id.tv_submit).performClick();
        // A passed inspection leads to the bind page.
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof BindPhoneNumberPage);

        View bind = activity.getCurrentPage().getView();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(NEW_PHONE);
        bind.findViewById(R.id.tv_get_code).performClick();
        // Requesting a code moves to the code page; the SMS code is filed on the server under the
        // new number.
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI && server.passport().smsCode(NEW_PHONE) != null);
        String code = server.passport().smsCode(NEW_PHONE);
        // Types one character per box in order. The code page submits by itself once the boxes are
        // filled, so no button is clicked.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        // The code page leaving means the code was accepted and the bind request has returned.
        idleMainLooperUntil(() -> !(activity.getCurrentPage() instanceof PhoneVerifyCodeUI));

        // Reads the account back from the server with the current login's auth cookie, so the
        // check does not rely on the app's own state.
        String info = post("/apis/user/info.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        assertEquals(NEW_PHONE, new JSONObject(info).getJSONObject("data").getJSONObject("userinfo").getString("phone"));
    }
}
