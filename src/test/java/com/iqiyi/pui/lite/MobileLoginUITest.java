package com.iqiyi.pui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.model.PassportExBean;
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
 * By taps on the launcher's phone, after another account signed in and out: the page names the SIM's masked number
 * with its carrier's terms, and logs that number in.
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
        sim("46000", number); // China Mobile's
        View root = openCarrierPage();
        Launch.tap(root.findViewById(R.id.psdk_cb_protocol_info));

        Launch.tap(root.findViewById(R.id.tv_submit));
        idleUntil(AppContext::isLogin);

        assertEquals(number, server.passport().phoneOfAccount(PassportAccountInfo.getUid()));
    }

    private static String shownText(int id) {
        return ((TextView) Launch.find(null, view -> view.getId() == id)).getText().toString();
    }

    @Test
    public void afterAnotherAccountThePageNamesTheSimsNumberWithItsCarriersTermsAndLogsItIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        sim("46001", "13900000003"); // China Unicom's
        // the login screen as Mine's 点击登录 opens it (action 10)
        String login = new Intent(app, LiteAccountActivity.class).putExtra("actionid", 10).toUri(Intent.URI_INTENT_SCHEME);
        try {
            // 13900000001 signs in by password, then out (退出登录 as settings sends it)
            Launch.run(login, 3, "clicktext:切换账号", "clicktext:密码登录", "text:et_phone=13900000001", "text:et_pwd=Passw0rd1",
                    "click:psdk_cb_protocol_info", "click:tv_login", "wait:3");
            assertEquals("13900000001", PassportAccountInfo.getUserPhone());
            PassportModuleV2.getPassportExtraModule().sendDataToModule(PassportExBean.obtain(201));
            Launch.close();

            Launch.run(login, 3, "clicktext:本机号码一键登录"); // before the terms are ticked: no login
            assertFalse(AppContext.isLogin());
            idleUntil(() -> "139****0003".equals(shownText(R.id.tv_relogin_name))); // once the carrier has answered
            assertEquals("139****0003", shownText(R.id.tv_relogin_name));
            assertEquals(app.getString(R.string.psdk_default_protocol_witi_cucc_single_front), shownText(R.id.psdk_tv_protocol));
            Launch.tap(Launch.find(null, view -> view.getId() == R.id.psdk_cb_protocol_info));
            Launch.tap(Launch.find(null, view -> view.getId() == R.id.tv_submit));
            idleUntil(AppContext::isLogin);

            assertEquals("13900000003", server.passport().phoneOfAccount(PassportAccountInfo.getUid()));
        } finally {
            Launch.close();
        }
    }

    @Test
    public void theSportsAccountsSimMeetsTheMerge() throws Exception {
        String number = "13900000002"; // the sports account's phone, which its password login merges first
        Application app = ApplicationProvider.getApplicationContext();
        sim("46000", number);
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
