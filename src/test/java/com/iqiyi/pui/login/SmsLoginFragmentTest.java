package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * The full-screen account page's SMS login (PhoneAccountActivity, action 10): the phone typed, the
 * agreement ticked and the code asked for, the verify centre sends it and the code page opens; the
 * code from the SMS logs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginFragmentTest extends PassportStandInTestBase {

    private static final String PHONE = "13900139300";
    /**
     * Set by openSmsLogin. It stays null if a test fails before the activity is built, which is
     * why closePage checks it.
     */
    private ActivityController<PhoneAccountActivity> controller;

    @After
    public void closePage() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        // Removes the modules that openSmsLogin registers and resets the provider database, so the
        // next test starts from the same state.
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        freshProviderDatabase();
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of idling plus a 10 ms sleep, about ten seconds. It returns
        // without failing when time runs out, so the assertion after each wait is what reports the
        // failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives work off the main thread time to post its results before the next
            // idle.
            Thread.sleep(10);
        }
    }

    private PhoneAccountActivity openSmsLogin() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        // the app's start: the user table (PassportInit.initDB) on a fresh provider database, then the SDK
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 10);
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        // The wait ends once the SMS page is current; the assertion then fails the test if it
        // never became current.
        idle(() -> activity.getCurrentPage() instanceof SmsLoginFragment);
        assertTrue(activity.getCurrentPage() instanceof SmsLoginFragment);
        return activity;
    }

    @Test
    public void smsCodeLogsThePhoneIn() throws Exception {
        PhoneAccountActivity activity = openSmsLogin();
        View root = activity.getCurrentPage().getView();

        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        idle(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        String code = server.passport().smsCode(PHONE);
        // A missing code fails here, rather than inside the typing loop.
        assertNotNull(code);
        View codePage = activity.getCurrentPage().getView();
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codePage.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        idle(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }

    /** The phone's SMS codes are used up for the day (P00174): the page offers the upstream SMS, which logs the phone in. */
    @Test
    public void usedUpSmsCodesGoByUpstreamSms() throws Exception {
        // Opens the verify centre for PHONE directly, with the phone in the extend JSON, to get a
        // token for the sends below.
        String extend = "{\"cellphoneNumber\":\"" + PHONE + "\"}";
        String token = new org.json.JSONObject(post("/api/outer/verifycenter/initpage", new okhttp3.FormBody.Builder()
                .add("extend", extend).build())).getJSONObject("data").getString("token");
        // Five sends on that token use up the phone's SMS codes before the page asks for one, so
        // the page's own request meets the used-up case.
        for (int i = 0; i < 5; i++) {
            post("/api/outer/verifycenter/sendSmsV2", new okhttp3.FormBody.Builder().add("token", token).build());
        }
        PhoneAccountActivity activity = openSmsLogin();
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_submit).performClick();
        String useUp = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        // The used-up dialog appears asynchronously after the click, so the test polls until a
        // view with that button text exists.
        idle(() -> !dialogButtons(useUp).isEmpty());
        dialogButtons(useUp).get(0).performClick();
        // The base class's sendUpSmsAndCheck carries out the upstream SMS step. The OK dialog that
        // follows is then confirmed, and the login completes.
        sendUpSmsAndCheck(activity, PHONE);
        String ok = activity.getString(R.string.psdk_btn_OK);
        idle(() -> !dialogButtons(ok).isEmpty());
        dialogButtons(ok).get(0).performClick();
        idle(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }

    /**
     * Searches only the most recent dialog and matches views by their displayed text. An empty
     * list means no dialog yet or no match, which the waits above poll on.
     */
    private static java.util.ArrayList<View> dialogButtons(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found;
    }
}
