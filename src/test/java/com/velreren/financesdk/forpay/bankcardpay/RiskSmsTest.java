package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.iqiyi.finance.commonforpay.widget.SmsLayout;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.base.WBaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import server.PayStandIn;

/**
 * The risk SMS check of a bound-card pay (event 1 of the finance SDK's host): the page takes the
 * code sent to the card's phone, and the typed code pays the order again with the card and
 * password at the pay server, which answers unpaid: the page shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskSmsTest extends PayStandInTestBase {

    @Test
    public void theTypedCodePaysAgainAndTheServerAnswersUnpaid() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        BankPayRiskSmsRequestMode request = new BankPayRiskSmsRequestMode();
        request.cardId = "CARD1";
        request.orderCode = "PAY5";
        request.password = "123456";
        request.smsKey = "SMS1";
        request.bankCardPayModel = new WBankCardPayModel();
        request.bankCardPayModel.mobile = "138****1234";
        Bundle data = new Bundle();
        data.putSerializable("bank_pay_risk_sms_request", request);
        activity.dispatchEvent(1, data);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(page instanceof RiskSmsFragment);
        SmsLayout smsLayout = page.getView().findViewById(R.id.smsLayout);
        for (int i = 0; i < 6; i++) {
            smsLayout.getKeyboard().digitViews.get(i).performClick();
        }

        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
    }
}
