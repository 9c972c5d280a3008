package com.iqiyi.qyverificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.login.LoginByPhoneFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;


/**
 * The verification centre in the password login (CaptchaVerifier): the sign-in stand-in asks an
 * account marked for the risk check to pass it (P00223, auth type 11); the page has the
 * verification centre check the login's token (its automatic check, posted in the SDK's form),
 * and the login sent again with the passed token logs the account in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13900000003";

    @Before
    public void setUpAccountScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        initPassportForAccountScreens(app);
    }

    /** The login's risk-check answer stays in the login manager for the process: a process starts with none. */
    @After
    public void closeScreen() {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        LoginManager.getInstance().setAccountInfo((AccountInfo) null);
        unregisterAccountScreenModules();
    }

    @Test
    public void theRiskCheckedLoginPassesTheVerificationCentre() throws Exception {
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                PhoneAccountActivity.class).putExtra("actionid", 30)).setup();
        PhoneAccountActivity activity = accountScreen.get();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment && activity.getCurrentPage().getView() != null, 500);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Captcha123");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        idleMainLooperUntil(AppContext::isLogin, 500);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }
}
