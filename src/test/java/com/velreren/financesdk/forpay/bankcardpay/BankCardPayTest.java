package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.finance.commonforpay.widget.SmsLayout;
import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.bankpay.presenter.BankCardPayPresenter;
import com.velreren.financesdk.forpay.base.WBaseActivity;
import com.velreren.financesdk.forpay.base.init.SdkManager;
import com.velreren.financesdk.forpay.base.init.SdkParams;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.financesdk.forpay.verify.VerifyIdFragment;


import org.robolectric.shadows.ShadowToast;
import com.velreren.financesdk.forpay.config.UrlConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.PayStandIn;

/**
 * Paying with a bound card: the six digits typed on the SDK's keyboard pay the order with the card
 * at the pay server, which answers unpaid, and the page shows its message; an order the pay server
 * marked paid ends the SDK's pages with the pay result for the caller. When the pay server asks for
 * the risk check, the SMS page takes the code sent to the card's phone: a wrong code is refused, the
 * sent one pays. "Forget password" opens the security centre's reset (verify ID first) in the same
 * host. With the pay server out of reach the page stays and asks to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardPayTest extends PayStandInTestBase {

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        SdkParams params = new SdkParams();
        params.setUser(new UserInfo2("1001", "cookie", "13800001234"));
        SdkManager.getInstance().init(app, params);
    }

    @After
    public void tearDown() {
        KeyboardUtils.dismissKeyboard();
        BindCardRequests.codeMessageCallback = null;
    }

    /** The pay result the SDK hands its caller: code and message (the pay server's answer). */
    private final Object[] result = new Object[2];

    /** Opens the bound-card pay page in the SDK's host and types six digits on the keyboard it pops up. */
    private WBaseActivity payWithTypedPassword() {
        BindCardRequests.codeMessageCallback = (code, msg) -> {
            result[0] = code;
            result[1] = msg;
        };
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        open(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow keyboardWindow = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        assertNotNull(keyboardWindow);
        typeOn((FinanceKeyboard) keyboardWindow.getContentView(), "135790");
        return activity;
    }

    @Test
    public void anOrderThePayServerMarkedPaidEndsWithItsPayResult() throws Exception {
        standIn.markPaid("PAY9");
        WBaseActivity activity = payWithTypedPassword();

        waitFor(() -> result[0] != null);
        assertEquals(1, result[0]);
        assertTrue(String.valueOf(result[1]), String.valueOf(result[1]).contains("\"order_code\":\"PAY9\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRiskCheckRefusesAWrongSmsCodeAndPaysWithTheSentOne() throws Exception {
        standIn.askRiskSms();
        standIn.markPaid("PAY9");
        WBaseActivity activity = payWithTypedPassword();

        waitFor(() -> top(activity) instanceof RiskSmsFragment && top(activity).getView() != null);
        Fragment risk = top(activity);
        String sent = standIn.smsCode(((BankPayRiskSmsRequestMode) risk.getArguments()
                .getSerializable("bank_pay_risk_sms_request")).smsKey);
        FinanceKeyboard keyboard = ((SmsLayout) risk.getView().findViewById(R.id.smsLayout)).getKeyboard();
        typeOn(keyboard, sent.equals("000000") ? "111111" : "000000");
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(activity) instanceof RiskSmsFragment);
        assertEquals(null, result[0]);

        typeOn(keyboard, sent);
        waitFor(() -> result[0] != null);
        assertEquals(1, result[0]);
        assertTrue(String.valueOf(result[1]).contains("\"order_code\":\"PAY9\""));
    }

    @Test
    public void theTypedPasswordPaysAndTheServerAnswersUnpaid() throws Exception {
        WBaseActivity activity = payWithTypedPassword();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
    }

    @Test
    public void anUnreachablePayServerAsksToTryAgain() throws Exception {
        UrlConfig.payBaseUrl = "http://127.0.0.1:1/"; // nothing listens there
        WBaseActivity activity = payWithTypedPassword();

        waitFor(() -> "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(activity) instanceof BankCardPayFragment);
    }

    @Test
    public void forgetPasswordOpensTheSecurityCentresReset() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        BankCardPayFragment page = open(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        page.getView().findViewById(R.id.p_w_pay_by_bank_card_forget).performClick();
        waitFor(() -> top(activity) instanceof VerifyIdFragment);
        assertEquals(1002, ProductTypeUtils.getProductType());
    }

    /** With the card's identity check (SMS code only), a code typed before leaving the app still pays on return. */
    @Test
    public void aTypedSmsCodeStillPaysWhenTheUserComesBack() throws Exception {
        ActivityController<WBaseActivity> host = Robolectric.buildActivity(WBaseActivity.class).setup();
        Bundle identityCheck = new Bundle();
        identityCheck.putBoolean("secondCheckIdentity", true);
        BankCardPayFragment page = open(host.get(), identityCheck);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) page.getView().findViewById(R.id.p_w_verification_code_et)).setText("123456");
        host.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.getView().findViewById(R.id.p_w_pay_tv).isEnabled());
    }

    private static BankCardPayFragment open(WBaseActivity activity) {
        return open(activity, new Bundle());
    }

    private static BankCardPayFragment open(WBaseActivity activity, Bundle arguments) {
        BankCardPayFragment page = new BankCardPayFragment();
        arguments.putString("order_code", "PAY9");
        arguments.putString("card_id", "CARD1");
        arguments.putString("bank_name", "工商银行");
        arguments.putString("card_type", "储蓄卡");
        arguments.putString("card_num_last", "1234");
        arguments.putString("isSetPwd", "1");
        arguments.putString("from", "cashier");
        page.setArguments(arguments);
        new BankCardPayPresenter(activity, page);
        activity.showFragment(page, true);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Fragment top(WBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
