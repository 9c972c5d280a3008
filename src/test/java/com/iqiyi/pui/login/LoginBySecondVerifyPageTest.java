package com.iqiyi.pui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import app.login.impl.BridgeConfig;
import app.login.impl.ZalvofenHandler;

import okhttp3.FormBody;

/**
 * Second verification (UiId.LOGIN_SECOND_VERIFY): a password login of an account that has a
 * primary device is answered P00950 (the user stays logged out) and goes on to the second-verify
 * page with the account the answer named; its upstream-SMS way (the text sent from that account's
 * phone) and its primary-device way (the primary device scans the code VerifyQrCodePage shows and
 * confirms) each log the account in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBySecondVerifyPageTest extends PassportStandInTestBase {

    private static final String PHONE = "13900000001";
    private String primaryCookie;

    @After
    public void closePage() throws Exception {
        closeAccountScreen();
        ZalvofenHandler.factory = null;
        BridgeConfig.deviceBridge = null;
    }

    private static String filled(TextView view, String template) {
        String text = view.getText().toString();
        return text.substring(template.indexOf("%1$s"), text.length() - (template.length() - template.indexOf("%1$s") - 4));
    }

    /** Another device of the seeded account (stubs/server/passport_seed.json) made itself the primary one. */
    private String primaryDeviceElsewhere() throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        String cookie = new JSONObject(login).getJSONObject("data").getString("authcookie");
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        post("/apis/phone/set_mdevice.action", new FormBody.Builder().add("authcookie", cookie).add("device_id", "device-elsewhere")
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        return cookie;
    }

    /** The password page's login of the account. */
    private static void passwordLogin(PhoneAccountActivity activity) throws InterruptedException {
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment && activity.getCurrentPage().getView() != null, 1500);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Passw0rd1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
    }

    /** The password page's login of the account, answered P00950: the second-verify page, the user still out. */
    private PhoneAccountActivity openSecondVerifyPage() throws Exception {
        PhoneAccountActivity activity = openAccountScreen(30);
        passwordLogin(activity);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof LoginBySecondVerifyPage && activity.getCurrentPage().getView() != null, 1500);
        assertTrue(activity.getCurrentPage() instanceof LoginBySecondVerifyPage);
        assertFalse(AppContext.isLogin());
        return activity;
    }

    @Test
    public void upstreamSmsOfTheSecondVerifyLogsTheAccountIn() throws Exception {
        startAccountScreen();
        primaryDeviceElsewhere();
        PhoneAccountActivity activity = openSecondVerifyPage();

        activity.getCurrentPage().getView().findViewById(R.id.psdk_tv_send_up_sms).performClick();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyUpSmsUI && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.sms_main_layout).getVisibility() == View.VISIBLE
                && ((android.widget.TextView) activity.getCurrentPage().getView().findViewById(R.id.sms_bind_phone_number3))
                .getText().toString().matches(".*\\d{5,}"), 1500);
        // the upstream SMS of the login-control verification (page action 4), its text issued for the account's phone
        PhoneVerifyUpSmsUI upSms = (PhoneVerifyUpSmsUI) activity.getCurrentPage();
        assertEquals(4, upSms.getPageType());
        String text = filled(upSms.getView().findViewById(R.id.sms_bind_phone_number2), activity.getString(R.string.psdk_sms_bind_phone_number2));
        assertEquals(PHONE, ((android.os.Bundle) activity.getExtraData()).getString("phoneNumber"));
        assertFalse(AppContext.isLogin());
        // the account's phone sends it; "I have sent it" logs the account in
        String number = filled(upSms.getView().findViewById(R.id.sms_bind_phone_number3), activity.getString(R.string.psdk_sms_bind_phone_number3));
        server.passport().receiveUpSms(PHONE, number, text);
        upSms.getView().findViewById(R.id.sms_bind_phone_check).performClick();
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, activity.getString(R.string.psdk_btn_OK), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        idleMainLooperUntil(AppContext::isLogin, 1500);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, com.iqiyi.psdk.base.PassportAccountInfo.getUserPhone());
    }

    @Test
    public void primaryDeviceScanOfTheSecondVerifyLogsTheAccountIn() throws Exception {
        startAccountScreen();
        primaryCookie = primaryDeviceElsewhere();
        PhoneAccountActivity activity = openSecondVerifyPage();

        activity.getCurrentPage().getView().findViewById(R.id.psdk_tv_main_device_scan).performClick();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof com.iqiyi.pui.verify.VerifyQrCodePage && server.passport().lastQrToken() != null, 1500);
        assertTrue(activity.getCurrentPage() instanceof com.iqiyi.pui.verify.VerifyQrCodePage);
        // the primary device scans the code and confirms
        post("/apis/qrcode/token_login_confirm.action", new FormBody.Builder()
                .add("token", server.passport().lastQrToken()).add("authcookie", primaryCookie).build());
        // the page asks every 2 s whether the code was confirmed
        for (int i = 0; i < 200 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, com.iqiyi.psdk.base.PassportAccountInfo.getUserPhone());
    }
}
