/*
 * Email-and-password variant of the lite password login page: it hides the region selector, sets
 * the account field up for typing an email, and reports a fixed set of pingback page names for
 * this page's login, success, finger, SMS and one-tap entries.
 */
package com.iqiyi.pui.lite;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class EmailPwdLoginUI extends AbsLiteSuperPwdLoginUI {

    /**
     * The fragment is shown under the tag "LiteEmailPwdLoginUI".
     */
    public static void start(LiteAccountActivity activity) {
        new EmailPwdLoginUI().showFragment(activity, "LiteEmailPwdLoginUI");
    }

    @Override
    protected void initOtherWayView() {
        regionText.setVisibility(View.GONE);
        // The loginType 3 makes LiteOwvView.refreshLoginTypes drop "PSDK_EMAIL" from the other-way
        // icons, so the page does not offer a link back to itself.
        otherWayView.setupLogin(this, thirdPartyHelper, 3, getRpage());
    }

    @Override
    protected void fillSavedPhone(EditText phoneEdit) {
        phoneEdit.setHint(activity.getString(R.string.psdk_phone_my_account_email_hint2));
        // The text class is combined with the email variation flag, so keyboards can offer an
        // email layout while any text is still accepted.
        phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public String getLoginRpage() {
        return "pssdkhf-pselg";
    }

    @Override
    public String getSuccessRpage() {
        return "pssdkhf-psescs";
    }

    @Override
    protected String getSmsLoginText() {
        return getString(R.string.psdk_login_by_sms_phone);
    }

    @Override
    public String getRpage() {
        return "pssdkhf-pse";
    }

    @Override
    public String getFingerRpage() {
        return "pssdkhf-pse-f";
    }

    @Override
    public String getSmsRpage() {
        return "pssdkhf-pse-ph";
    }

    @Override
    public String getMobileLoginRpage() {
        return "pssdkhf-pse-oc";
    }
}
