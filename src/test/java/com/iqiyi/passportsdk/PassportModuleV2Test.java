package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * The "passport" module on the module bus, registered as PassportBootstrap registers it: the
 * logged-in user that other parts (RN UserModule, DeliveryManager, the account pages) read by
 * action code, set through the module (300) and logged out through it (201).
 */
@RunWith(RobolectricTestRunner.class)
public class PassportModuleV2Test {

    private ICommunication<PassportExBean> module;

    @Before
    public void setUp() {
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        // the SDK as the app's start sets it up, with the fingerprint module its common parameters read
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig()).build(), null, true);
        module = ModuleManager.getInstance().getPassportModule();
    }

    @After
    public void tearDown() {
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    @Test
    public void userSetThroughTheModuleIsReadByActionCodeAndLoggedOut() {
        assertFalse((Boolean) module.getDataFromHostProcessModule(PassportExBean.obtain(100)));

        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("10086");
        response.cookie_qencry = "cookie-abc";
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(response);
        PassportExBean set = PassportExBean.obtain(300);
        set.payload = user;
        module.sendDataToModule(set);

        assertTrue((Boolean) module.getDataFromHostProcessModule(PassportExBean.obtain(100)));
        assertEquals("10086", module.getDataFromHostProcessModule(PassportExBean.obtain(103)));
        assertEquals("cookie-abc", module.getDataFromModule(PassportExBean.obtain(102)));

        module.sendDataToModule(PassportExBean.obtain(201));
        assertFalse((Boolean) module.getDataFromHostProcessModule(PassportExBean.obtain(100)));
    }
}
