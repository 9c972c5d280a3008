package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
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
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * SNS re-login: after a Baidu web login (account action 6) and a logout, the account screen opened
 * for a logged-out user offers that way again (LOGIN_RESNS page with the Baidu button), and the
 * button opens the Baidu web login, whose callback logs the user in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ResnsLoginFragmentTest extends PassportStandInTestBase {

    private Application app;

    /** The app's own configuration and the modules its start registers (the account screen asks them). */
    @Before
    public void configureLikeTheApp() {
        app = ApplicationProvider.getApplicationContext();
        initPassportForAccountScreens(app);
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
    }

    /** The last login's way is kept in memory for the process: a process starts with none. */
    @After
    public void unregisterModules() {
        PassportAccountInfo.clearCache();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The Baidu page returns to the passport's callback with its authorisation code. */
    private void baiduCallback(PhoneAccountActivity activity, String code) throws Exception {
        idleUntil(() -> activity.findViewById(R.id.thirdpartyWebView) != null);
        ThirdpartyWebView web = activity.findViewById(R.id.thirdpartyWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/apis/thirdparty/callback.action?type=1&code=" + code);
        idleUntil(AppContext::isLogin);
    }

    @Test
    public void theLastSnsWayIsOfferedAgainAndLogsIn() throws Exception {
        ActivityController<PhoneAccountActivity> first = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 6)).setup();
        baiduCallback(first.get(), "bd-1");
        assertTrue(AppContext.isLogin());
        first.destroy();
        AppContext.logout();
        assertFalse(AppContext.isLogin());

        ActivityController<PhoneAccountActivity> again = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class)).setup();
        PhoneAccountActivity activity = again.get();
        idleUntil(() -> activity.getCurrentPage() instanceof ResnsLoginFragment && activity.getCurrentPage().getView() != null);
        assertEquals(UiId.LOGIN_RESNS.ordinal(), activity.getCurrentPageId());
        TextView button = activity.getCurrentPage().getView().findViewById(R.id.tv_submit);
        assertEquals(app.getString(R.string.psdk_resns_bd), button.getText().toString());

        // the agreement box checked, as the user does before any login
        activity.getCurrentPage().getView().findViewById(R.id.psdk_cb_protocol_info).performClick();
        activity.getCurrentPage().getView().findViewById(R.id.rl_submit).performClick();
        baiduCallback(activity, "bd-1");
        assertTrue(AppContext.isLogin());
        again.destroy();
    }
}
