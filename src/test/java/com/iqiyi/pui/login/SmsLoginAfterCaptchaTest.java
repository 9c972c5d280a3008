package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/**
 * One process: a password login that the sign-in stand-in risk-checks (P00223, passed through the
 * verification centre), the user's logout, then a full-screen SMS login of another phone: the code
 * is sent and the SMS login logs that phone in (the risk check's answer belongs to the first login).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginAfterCaptchaTest extends PassportStandInTestBase {

    private static final String CAPTCHA_PHONE = "13900000003";
    private static final String SMS_PHONE = "13900139350";

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    @Test
    public void smsLoginAfterARiskCheckedLoginSendsItsCode() throws Exception {
        startAccountScreen();
        // Action 30 opens the password page. The wait also requires the fragment's view, because
        // the fields are looked up on it next.
        PhoneAccountActivity pwd = openAccountScreen(30);
        idleMainLooperUntil(() -> pwd.getCurrentPage() instanceof LoginByPhoneFragment && pwd.getCurrentPage().getView() != null, 500);
        View root = pwd.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(CAPTCHA_PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Captcha123");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        // The risk check and its verification both run between the click and this point, so this
        // one wait covers the whole first login.
        idleMainLooperUntil(AppContext::isLogin, 500);
        assertEquals(CAPTCHA_PHONE, PassportAccountInfo.getUserPhone());
        AppContext.logoutEndingSession();
        assertFalse(AppContext.isLogin());

        // Action 10 opens the SMS login page on a new screen in the same process.
        PhoneAccountActivity sms = openAccountScreen(10);
        idleMainLooperUntil(() -> sms.getCurrentPage() instanceof SmsLoginFragment && sms.getCurrentPage().getView() != null);
        View page = sms.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.et_phone)).setText(SMS_PHONE);
        ((CompoundButton) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        page.findViewById(R.id.tv_submit).performClick();
        idleMainLooperUntil(() -> sms.getCurrentPage() instanceof PhoneVerifyCodeUI && sms.getCurrentPage().getView() != null
                && server.passport().smsCode(SMS_PHONE) != null);
        String code = server.passport().smsCode(SMS_PHONE);
        assertNotNull(code);
        View codePage = sms.getCurrentPage().getView();
        // Each character goes into its own box in BOXES order, so the code may not be longer than
        // BOXES.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codePage.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleMainLooperUntil(AppContext::isLogin);
        assertTrue(AppContext.isLogin());
        // The stored phone must be the SMS phone, not the risk-checked account logged in earlier.
        assertEquals(SMS_PHONE, PassportAccountInfo.getUserPhone());
    }
}
