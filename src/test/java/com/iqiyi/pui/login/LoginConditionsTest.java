/*
 * Checks when LoginConditions offers the QQ entry, using Robolectric's package manager. The test
 * changes the shared config's qqAppId, the switch config's qqSwitch rule and whether the QQ
 * package is installed, then reads canUseOneKeyLogin and canUseLocalLogin. setUp initialises
 * AppContext before each test, and tearDown puts both shared fields back.
 */
package com.iqiyi.pui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bean.LoginSwitchConfig;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportConfigHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which QQ sign-in entry the login pages offer: none until the app configures its QQ app id; with
 * it, the QQ SDK way needs the QQ app installed, and without the app only the server's web way
 * keeps the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginConditionsTest {

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        AppContext.init(context, new PassportConfig.Builder().setPassportApi(new PassportHttpProxy())
                .setUiApi(new PassportUiHandler()).build(), null, true);
    }

    @After
    public void tearDown() {
        // Both getInstance objects outlive the test, so the app id and switch rule it sets are
        // undone here for whatever runs next.
        PassportConfigHolder.getInstance().getConfig().qqAppId = "YOUR_QQ_APP_ID";
        LoginManager.getInstance().getSwitchConfig().qqSwitch = null;
    }

    @Test
    public void qqEntryFollowsAppIdInstalledAppAndServerSwitches() {
        // With only the setup's configuration, the first check expects no QQ entry.
        assertFalse(LoginConditions.canUseOneKeyLogin(context));

        PassportConfigHolder.getInstance().getConfig().qqAppId = "1104";
        LoginSwitchConfig.SwitchRule closed = new LoginSwitchConfig.SwitchRule();
        closed.action = 1;
        LoginManager.getInstance().getSwitchConfig().qqSwitch = closed;
        // An app id plus a switch rule with action 1 still gives false while the QQ package is
        // absent.
        assertFalse(LoginConditions.canUseOneKeyLogin(context));

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(context.getPackageManager()).installPackage(qq);
        // Once the package is installed, both checks pass.
        assertTrue(LoginConditions.canUseOneKeyLogin(context));
        assertTrue(LoginConditions.canUseLocalLogin(context));

        shadowOf(context.getPackageManager()).deletePackage("com.tencent.mobileqq");
        LoginManager.getInstance().getSwitchConfig().qqSwitch = null;
        // Without the app and with no rule, the one-key check passes but the local check fails.
        // With the action-1 rule set above, the one-key check failed instead.
        assertTrue(LoginConditions.canUseOneKeyLogin(context));
        assertFalse(LoginConditions.canUseLocalLogin(context));
    }
}
