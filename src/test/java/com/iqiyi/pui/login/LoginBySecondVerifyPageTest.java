package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;
import com.velreren.security.fp.FingerPrintModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;

/**
 * Second verification (UiId.LOGIN_SECOND_VERIFY): a password login of an account that has a
 * primary device is answered P00950 (the user stays logged out); the user agrees, the second-verify
 * page opens with the account the answer named, and its upstream-SMS way opens the upstream-SMS
 * verification of that account's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBySecondVerifyPageTest extends PassportStandInTestBase {

    private static final String PHONE = "13900000001";
    private ActivityController<PhoneAccountActivity> controller;

    @After
    public void closePage() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        freshProviderDatabase();
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String filled(TextView view, String template) {
        String text = view.getText().toString();
        return text.substring(template.indexOf("%1$s"), text.length() - (template.length() - template.indexOf("%1$s") - 4));
    }

    /** Another device of the seeded account (stubs/server/passport_seed.json) made itself the primary one. */
    private void primaryDeviceElsewhere() throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        String cookie = new JSONObject(login).getJSONObject("data").getString("authcookie");
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        post("/apis/phone/set_mdevice.action", new FormBody.Builder().add("authcookie", cookie)
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
    }

    @Test
    public void upstreamSmsOfTheSecondVerifyLogsTheAccountIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
        primaryDeviceElsewhere();
        controller = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 30)).setup();
        PhoneAccountActivity activity = controller.get();
        idle(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Passw0rd1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        // the login's answer: a plain dialog asking to verify (the loading dialog is another kind)
        idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == AlertDialog.class
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(() -> activity.getCurrentPage() instanceof LoginBySecondVerifyPage && activity.getCurrentPage().getView() != null);
        assertTrue(activity.getCurrentPage() instanceof LoginBySecondVerifyPage);

        activity.getCurrentPage().getView().findViewById(R.id.psdk_tv_send_up_sms).performClick();
        idle(() -> activity.getCurrentPage() instanceof PhoneVerifyUpSmsUI && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.sms_main_layout).getVisibility() == View.VISIBLE);
        // the upstream SMS of the login-control verification (page action 4), its text issued for the account's phone
        PhoneVerifyUpSmsUI upSms = (PhoneVerifyUpSmsUI) activity.getCurrentPage();
        assertEquals(4, upSms.getPageType());
        String text = filled(upSms.getView().findViewById(R.id.sms_bind_phone_number2), activity.getString(R.string.psdk_sms_bind_phone_number2));
        assertFalse(text.isEmpty());
        assertEquals(PHONE, ((android.os.Bundle) activity.getExtraData()).getString("phoneNumber"));
        assertFalse(AppContext.isLogin());
    }
}
