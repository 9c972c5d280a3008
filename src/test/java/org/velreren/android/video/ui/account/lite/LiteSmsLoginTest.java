package org.velreren.android.video.ui.account.lite;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.pui.lite.MobileLoginUI;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import launcher.Launch;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;



import app.smslogin.SmsLoginFragment;
import app.smslogin.SmsVerifyFragment;

/**
 * The lite login screen opened the way the app's Navigator opens it (LiteAccountActivity.start
 * with action 10), then its SMS login: the code the stand-in sign-in server sent is typed into the
 * verify page, which logs the phone in and closes the screen; a wrong code keeps the user out. The sports account's
 * phone meets its merge page first, as at its password login, whose result logs the merged account in.
 * The app's handler of the lite screen (LoginUiImpl) is installed, as the app's start installs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteSmsLoginTest extends PassportStandInTestBase {

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        PassportConfig config = new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build();
        AppContext.init(app, config, new LogoutListener() {
            @Override
            public void onLoginUserInfoChanged() {
            }

            @Override
            public void onLogin() {
            }

            @Override
            public void onLogout() {
            }
        }, true);
        // the lite screen's handler the app's start installs (PassportSdkInitializer → LoginImplInitializer)
        LoginImplInitializer.init();
    }

    @After
    public void tearDown() {
        LiteAccountProxy.delegate = null;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private LiteAccountActivity openLikeNavigator() {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiteAccountActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("actionid", 0));
        return Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
    }

    private SmsVerifyFragment verifyPage(LiteAccountActivity activity, String phone) throws Exception {
        final boolean[] sent = new boolean[1];
        PassportAccountApi.getInstance().requestSmsCode(4, phone, "86", new PassportVcodeCallback() {
            @Override
            public void onSuccess() {
                sent[0] = true;
            }

            @Override
            public void onFailed(String code, String msg) {
            }

            @Override
            public void onNetworkError(Object error) {
            }

            @Override
            public void onSmsOverLimit(String code, String msg) {
            }
        });
        idleUntil(() -> sent[0]);
        assertTrue(sent[0]);
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        args.putString("areaCode", "86");
        args.putInt("page_action_vcode", 4);
        activity.showVerifySmsCodePage(false, false, args);
        shadowOf(Looper.getMainLooper()).idle();
        SmsVerifyFragment page = (SmsVerifyFragment) activity.getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
        assertNotNull(page);
        return page;
    }

    /** Opened to close at once (action 16, as the phone verification opens it), the phone permission granted: no SIM receiver stays. */
    @Test
    public void aScreenThatClosesAtOnceLeavesNoSimReceiver() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        LiteAccountActivity.start(app, 16);
        // finished in onCreate, the screen is not resumed, as on a phone
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.action.SIM_STATE_CHANGED")));
    }

    @Test
    public void smsCodeOnTheVerifyPageLogsThePhoneIn() throws Exception {
        LiteAccountActivity activity = openLikeNavigator();
        assertFalse(activity.isFinishing());
        SmsVerifyFragment page = verifyPage(activity, "13900139000");

        page.showCode(server.passport().smsCode("13900139000"));
        idleUntil(activity::isFinishing);

        assertTrue(AppContext.isLogin());
        assertEquals("13900139000", PassportAccountInfo.getUserPhone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongSmsCodeKeepsTheUserOut() throws Exception {
        LiteAccountActivity activity = openLikeNavigator();
        SmsVerifyFragment page = verifyPage(activity, "13900139001");
        String code = server.passport().smsCode("13900139001");
        String wrong = code.equals("000000") ? "111111" : "000000";

        page.showCode(wrong);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(AppContext.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsLoginPageTakesPhoneAndCodeAndLogsAnAccountIn() throws Exception {
        // the seeded account's phone, on a device with no earlier login (else the app offers that user's re-login)
        String phone = "13900000001";
        LiteAccountActivity activity = openLikeNavigator();
        // the app's handler opens the carrier login with the device's number; its "change account" way goes to the SMS login
        MobileLoginUI carrier = (MobileLoginUI) activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI");
        assertNotNull(carrier);
        carrier.getView().findViewById(R.id.psdk_change_left_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SmsLoginFragment page = (SmsLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI");
        assertNotNull(page);
        View root = page.getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(phone);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> server.passport().smsCode(phone) != null);
        String code = server.passport().smsCode(phone);
        assertNotNull(code);

        ((EditText) root.findViewById(R.id.et_areacode)).setText(code);
        idleUntil(activity::isFinishing);

        assertTrue(AppContext.isLogin());
        assertEquals(phone, PassportAccountInfo.getUserPhone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsSendTheCodeAndTheTypedCodeLogsIn() throws Exception {
        String phone = "13900139002";
        LiteAccountActivity activity = openLikeNavigator();
        Launch.tap(activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI").getView().findViewById(R.id.psdk_change_left_tv));
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(phone);
        CompoundButton agree = root.findViewById(R.id.psdk_cb_protocol_info);
        if (!agree.isChecked()) {
            Launch.tap(agree);
        }
        Launch.tap(root.findViewById(R.id.tv_submit));
        idleUntil(() -> server.passport().smsCode(phone) != null);

        ((EditText) root.findViewById(R.id.et_areacode)).setText(server.passport().smsCode(phone));
        idleUntil(activity::isFinishing);

        assertTrue(AppContext.isLogin());
        assertEquals(phone, PassportAccountInfo.getUserPhone());
    }

    @Test
    public void theSportsAccountsSmsLoginMeetsTheMergeWhoseResultLogsItIn() throws Exception {
        String phone = "13900000002"; // the sports account's phone, which its password login merges first
        Application app = ApplicationProvider.getApplicationContext();
        PassportBusinessApi.requestMobileAppKey(); // the SDK's start: its switch list, which trusts the merge page's server
        idleUntil(() -> !PassportPrefs.getWebViewUrlListWhite().isEmpty());
        UserSession.getInstance().setPendingSwitch(false); // the terms not ticked yet
        SmsLoginFragment.lastSendTime = 0; // no code sent within the minute (this JVM's other tests sent some)
        String login = new Intent(app, LiteAccountActivity.class).putExtra("actionid", 10).toUri(Intent.URI_INTENT_SCHEME);
        try {
            Launch.run(login, 3, "clicktext:切换账号", "text:et_phone=" + phone, "click:psdk_cb_protocol_info",
                    "clicktext:获取短信验证码", "wait:2");
            // the merge page, as at the password login, for the SMS way (login type 2); no account made yet
            WebView web = (WebView) Launch.find(null, view -> view instanceof WebView);
            Activity merge = (Activity) web.getContext();
            String url = merge.getIntent().getStringExtra("H5URL");
            assertTrue(url, url.contains("mergeToken=") && url.contains("loginType=2") && url.contains("phone=" + phone));
            assertFalse(AppContext.isLogin());

            // the page has the phone's code sent and closes with it; its result goes to the SMS page, which asked
            closeMergePageWithTheSmsCode(web, phone);
            idleUntil(merge::isFinishing);
            View smsPage = null;
            for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
                smsPage = smsPage != null ? smsPage : WindowManagerGlobal.getInstance().getRootView(root).findViewById(R.id.et_phone);
            }
            shadowOf((Activity) smsPage.getContext()).receiveResult(merge.getIntent(), shadowOf(merge).getResultCode(), shadowOf(merge).getResultIntent());
            idleUntil(AppContext::isLogin);

            assertEquals(phone, PassportAccountInfo.getUserPhone());
            assertEquals(phone, server.passport().phoneOfAccount(PassportAccountInfo.getUid()));
        } finally {
            Launch.close();
        }
    }
}
