package com.iqiyi.qyverificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * The verification centre in the password login (CaptchaVerifier): the sign-in stand-in asks an
 * account marked for the risk check to pass it (P00223, auth type 11); the page has the
 * verification centre check the login's token (its automatic check, posted in the SDK's form),
 * and the login sent again with the passed token logs the account in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13900000003";

    private ActivityController<PhoneAccountActivity> controller;

    @Before
    public void setUpAccountScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the device-fingerprint module and the host client the app's start registers
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theRiskCheckedLoginPassesTheVerificationCentre() throws Exception {
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                PhoneAccountActivity.class).putExtra("actionid", 30)).setup();
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment && activity.getCurrentPage().getView() != null);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Captcha123");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        idleUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }
}
