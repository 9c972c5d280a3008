package ui.account.verifyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;

import account.AccountPageTestBase;
import okhttp3.FormBody;
import ui.account.changephone.ChangePhoneFragment;

/**
 * The phone-number verification page (VERIFY_PHONE_NUM): on the primary-device page the phone's
 * SMS codes are used up for the day (P00174), so the verification goes by upstream SMS (code page
 * action 6); the phone it verified is checked at the sign-in stand-in and this page opens for it,
 * and its own SMS verification of that phone leads on to changing the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumFragmentTest extends AccountPageTestBase {

    /**
     * The code page's one-digit boxes in order; the final loop puts digit i into box i, so the
     * code it types can have at most six digits.
     */
    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    /**
     * Gives an empty list, not null, when no dialog has been shown, so the list can be polled
     * before the dialog exists; findViewsWithText matches views whose text contains the given
     * text.
     */
    private static ArrayList<View> dialogButtons(String text) {
        ArrayList<View> found = new ArrayList<>();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found;
    }

    private static void clickDialogButton(String text) {
        // The lookup runs again after the wait because the dialog may not have existed at the
        // first call.
        idleUntil(() -> !dialogButtons(text).isEmpty(), 1500);
        dialogButtons(text).get(0).performClick();
    }

    /**
     * Cuts out the value that replaced %1$s by dropping the template's literal prefix and suffix,
     * so it assumes exactly one placeholder and unchanged literal text. For example, template
     * "A%1$sB" gives a start of 1 and a suffix of 6-1-4=1; "A12345B" (length 7) then yields
     * substring(1, 6) = "12345".
     */
    private static String filled(TextView view, String template) {
        String text = view.getText().toString();
        return text.substring(template.indexOf("%1$s"), text.length() - (template.length() - template.indexOf("%1$s") - 4));
    }

    @Test
    public void theUpstreamSmsVerifiedPhoneIsVerifiedAgainBeforeItIsChanged() throws Exception {
        for (int i = 0; i < 4; i++) { // with the sign-in's code, the day's five codes are used
            post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        }
        ActivityController<PhoneAccountActivity> controller = openAccountPage(31, null);
        PhoneAccountActivity activity = controller.get();
        // The switch is clicked only after the device info has been cached, so the page acts on
        // loaded data.
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);
        activity.findViewById(R.id.ll_primary_device_switch).performClick();
        clickDialogButton(activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up));
        // The wait ends only when the number field ends in five or more digits, meaning the real
        // value has replaced any bare template text that filled() would cut wrongly.
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyUpSmsUI && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.sms_main_layout).getVisibility() == View.VISIBLE
                && ((TextView) activity.getCurrentPage().getView().findViewById(R.id.sms_bind_phone_number3)).getText().toString().matches(".*\\d{5,}"), 1500);

        View upSms = activity.getCurrentPage().getView();
        server.passport().receiveUpSms(PHONE,
                filled(upSms.findViewById(R.id.sms_bind_phone_number3), activity.getString(R.string.psdk_sms_bind_phone_number3)),
                filled(upSms.findViewById(R.id.sms_bind_phone_number2), activity.getString(R.string.psdk_sms_bind_phone_number2)));
        upSms.findViewById(R.id.sms_bind_phone_check).performClick();
        clickDialogButton(activity.getString(R.string.psdk_btn_OK));
        idleUntil(() -> activity.getCurrentPage() instanceof VerifyPhoneNumFragment && activity.getCurrentPage().getView() != null, 1500);
        View page = activity.getCurrentPage().getView();
        assertEquals("138****8022", ((TextView) page.findViewById(R.id.tv_prompt3)).getText().toString());

        // The stored code is taken before the tap so the wait below can tell that the page asked
        // for a new code rather than meeting the old one.
        String usedUp = server.passport().smsCode(PHONE);
        page.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI && activity.getCurrentPage().getView() != null && !usedUp.equals(server.passport().smsCode(PHONE)), 1500);
        String code = server.passport().smsCode(PHONE);
        // No submit tap follows, because the page moves on by itself once every box is filled.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleUntil(() -> activity.getCurrentPage() instanceof ChangePhoneFragment, 1500);

        assertTrue(activity.getCurrentPage() instanceof ChangePhoneFragment);
        controller.destroy();
    }
}
