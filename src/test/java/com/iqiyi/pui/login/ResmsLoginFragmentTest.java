package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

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
import org.velreren.android.video.ui.account.UiId;

import psdk.view.OWV;

/**
 * SMS re-login (UiId.LOGIN_RESMS): after an SMS login and the user's own logout, the account page
 * opened again offers the re-login page with the last phone filled in, and its SMS code logs that
 * phone in again; its other-ways panel's password entry opens the re-password page (LOGIN_REPWD),
 * where the account's password logs it in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResmsLoginFragmentTest extends PassportStandInTestBase {

    private static final String PHONE = "13900139310";
    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    @After
    public void closePage() throws Exception {
        closeAccountScreen();
    }

    private void typeCode(PhoneAccountActivity activity, String phone) throws InterruptedException {
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        String code = server.passport().smsCode(phone);
        View codePage = activity.getCurrentPage().getView();
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codePage.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idleMainLooperUntil(AppContext::isLogin);
    }

    /** The app's start, an SMS login of the phone on the account page, then the user's own logout (settings). */
    private void smsLoginThenLogout(String phone) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // a process starts with no last login way in memory (an earlier test's SNS login would pick the SNS re-login page)
        PassportAccountInfo.clearCache();
        startAccountScreen();
        PhoneAccountActivity activity = openAccountScreen(new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 10));
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof SmsLoginFragment);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(phone);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        typeCode(activity, phone);
        assertTrue(AppContext.isLogin());
        AppContext.logoutEndingSession();
        assertFalse(AppContext.isLogin());
    }

    private PhoneAccountActivity openReloginPage() throws InterruptedException {
        PhoneAccountActivity again = openAccountScreen(new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class));
        idleMainLooperUntil(() -> again.getCurrentPage() instanceof ResmsLoginFragment);
        assertTrue(again.getCurrentPage() instanceof ResmsLoginFragment);
        return again;
    }

    @Test
    public void lastSmsPhoneLogsInAgainAfterLogout() throws Exception {
        smsLoginThenLogout(PHONE);

        PhoneAccountActivity again = openReloginPage();
        View relogin = again.getCurrentPage().getView();
        assertEquals(PHONE, ((EditText) relogin.findViewById(R.id.et_phone)).getText().toString());
        ((CompoundButton) relogin.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        relogin.findViewById(R.id.tv_submit).performClick();
        typeCode(again, PHONE);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }

    @Test
    public void passwordWayOfTheReloginPageLogsInOnTheRePasswordPage() throws Exception {
        // the stand-in's seeded account with a password (stubs/server/passport_seed.json)
        smsLoginThenLogout("13900000001");

        PhoneAccountActivity again = openReloginPage();
        // the other-ways panel's password entry
        again.getCurrentPage().getView().findViewWithTag(OWV.LoginWayItem.TYPE_PWD).performClick();
        idleMainLooperUntil(() -> again.getCurrentPage() instanceof LoginByPhoneFragment && again.getCurrentPage().getView() != null);
        assertTrue(again.getCurrentPage() instanceof LoginByPhoneFragment);
        assertEquals(UiId.LOGIN_REPWD.ordinal(), again.getCurrentPageId());
        View root = again.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText("13900000001");
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Passw0rd1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        idleMainLooperUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals("13900000001", PassportAccountInfo.getUserPhone());
    }
}
