/*
 * Both tests log the seeded account in through the password page on screen 30, then open screen 3
 * and choose the e-mail inspection. They wait until the code page shows and the server object
 * holds a mail code for the account. One test enters that code and waits for the phone-binding
 * page; the other enters a code that differs from it and waits for a toast while the code page
 * stays. startAccountScreen and closeAccountScreen from the base class wrap each test.
 */
package com.iqiyi.pui.verify;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import passport.base.ui.bind.BindPhoneNumberPage;
import passport.base.ui.inspect.InspectSafePage;

/**
 * The safety inspection by e-mail (PhoneAccountActivity action 3, logged in: InspectSafePage →
 * VerifyEmailCodePage): the account's e-mail gets a code from the verify centre, and the code typed
 * in passes the inspection on to the change it was for (binding a phone); a wrong code shows the
 * verify centre's refusal and keeps the page.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailCodePageTest extends PassportStandInTestBase {

    /**
     * The seeded account's login name, also the key under which the server object keeps the mailed
     * code.
     */
    private static final String PHONE = "13900000001";

    @Before
    public void setUpAccountScreen() throws Exception {
        startAccountScreen();
    }

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    /** The seeded e-mail account logs in with its password, then the e-mail inspection (action 3) is opened. */
    private PhoneAccountActivity openEmailStep() throws Exception {
        // Screen 30 opens the phone-and-password login page, as the wait for LoginByPhoneFragment
        // confirms.
        PhoneAccountActivity login = openAccountScreen(30);
        idleMainLooperUntil(() -> login.getCurrentPage() instanceof LoginByPhoneFragment);
        View root = login.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Passw0rd1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        // Phone, password and the protocol checkbox are all set before this click, so it submits a
        // complete form.
        root.findViewById(R.id.tv_login).performClick();
        idleMainLooperUntil(AppContext::isLogin);
        assertTrue(AppContext.isLogin());

        // A second account screen is opened only after login, so the inspection runs for the
        // logged-in account.
        PhoneAccountActivity activity = openAccountScreen(3);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof InspectSafePage);
        activity.getCurrentPage().getView().findViewById(R.id.tv_inspect_email).performClick();
        // Waits for both the page change and the mail code, since the code is sent by the
        // inspection step and read by the tests.
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof VerifyEmailCodePage && server.passport().mailCode(PHONE) != null);
        assertNotNull(server.passport().mailCode(PHONE));
        return activity;
    }

    @Test
    public void mailedCodePassesTheInspectionOnToBindingAPhone() throws Exception {
        PhoneAccountActivity activity = openEmailStep();
        View page = activity.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.et_email_code)).setText(server.passport().mailCode(PHONE));
        page.findViewById(R.id.tv_submit).performClick();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof BindPhoneNumberPage);

        assertTrue(activity.getCurrentPage() instanceof BindPhoneNumberPage);
    }

    @Test
    public void wrongCodeShowsTheRefusalAndKeepsThePage() throws Exception {
        PhoneAccountActivity activity = openEmailStep();
        View page = activity.getCurrentPage().getView();
        // A code that cannot match the mailed one: 000000, unless that is the mailed code, in
        // which case 111111.
        String wrong = "000000".equals(server.passport().mailCode(PHONE)) ? "111111" : "000000";
        ((EditText) page.findViewById(R.id.et_email_code)).setText(wrong);
        // Earlier toasts are cleared so the wait below ends only on the toast this submit causes.
        ShadowToast.reset();
        page.findViewById(R.id.tv_submit).performClick();
        idleMainLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(!ShadowToast.getTextOfLatestToast().isEmpty()); // the server's refusal
        assertTrue(activity.getCurrentPage() instanceof VerifyEmailCodePage);
    }
}
