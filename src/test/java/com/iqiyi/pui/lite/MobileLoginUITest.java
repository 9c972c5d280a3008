package com.iqiyi.pui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.baseui.R;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

import launcher.Launch;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;

/**
 * The lite screen's carrier (one-tap) login page, which the app's Navigator opens with action 10:
 * with the agreement ticked, login asks the carrier for a token of the SIM's number, which logs
 * that number's account in (made at its first login), a sports account's number meets its merge first; with no SIM
 * there is none, so the user stays out. "Change account" hands over to the lite SMS login page.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginUITest extends PassportStandInTestBase {

    private ActivityController<LiteAccountActivity> controller;

    @Before
    public void setUpLiteScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(app, new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build(), null, true);
        // the lite screen's handler, as the SDK's start installs it
        LoginImplInitializer.init();
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        LiteAccountProxy.delegate = null;
        System.clearProperty("api.base.url");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private View openCarrierPage() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(LiteAccountActivity.class, started).setup();
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI") != null);
        Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI");
        assertNotNull(page);
        return page.getView();
    }

    @Test
    public void noSimKeepsTheUserOut() throws Exception {
        View root = openCarrierPage();
        Launch.tap(root.findViewById(R.id.psdk_cb_protocol_info));

        Launch.tap(root.findViewById(R.id.tv_submit));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(controller.get().getString(R.string.psdk_login_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.isLogin());
    }

    @Test
    public void theSimsNumberLogsIn() throws Exception {
        String number = "13900000009";
        // the phone's SIM (China Mobile's), whose carrier's gateway is the stand-in server's
        shadowOf(ApplicationProvider.getApplicationContext().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        shadowOf(ApplicationProvider.getApplicationContext().getSystemService(TelephonyManager.class)).setLine1Number(number);
        System.setProperty("api.base.url", base + "/");
        View root = openCarrierPage();
        Launch.tap(root.findViewById(R.id.psdk_cb_protocol_info));

        Launch.tap(root.findViewById(R.id.tv_submit));
        idleUntil(AppContext::isLogin);

        assertEquals(number, server.passport().phoneOfAccount(PassportAccountInfo.getUid()));
    }

    @Test
    public void theSportsAccountsSimMeetsTheMerge() throws Exception {
        String number = "13900000002"; // the sports account's phone, which its password login merges first
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
        System.setProperty("api.base.url", base + "/");
        View root = openCarrierPage();
        Launch.tap(root.findViewById(R.id.psdk_cb_protocol_info));

        Launch.tap(root.findViewById(R.id.tv_submit));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the merge page, as at the password login: the merge token of the SIM's number, no account made here
        Intent merge = shadowOf(app).getNextStartedActivity();
        assertNotNull(merge);
        assertEquals(PWebViewActivity.class.getName(), merge.getComponent().getClassName());
        String url = merge.getStringExtra("H5URL");
        assertTrue(url, url.contains("mergeToken=") && url.contains("phone=" + number));
        assertFalse(AppContext.isLogin());
    }

    @Test
    public void changeAccountOpensSmsLogin() throws Exception {
        View root = openCarrierPage();

        root.findViewById(R.id.psdk_change_left_tv).performClick();
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") != null);

        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI"));
        assertEquals(((TextView) root.findViewById(R.id.psdk_change_left_tv)).getText().toString(),
                controller.get().getString(R.string.psdk_change_account));
    }
}
