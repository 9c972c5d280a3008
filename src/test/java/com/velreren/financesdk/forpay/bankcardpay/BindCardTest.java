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
import com.velreren.financesdk.forpay.base.WBaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.PayStandIn;

/**
 * Binding a card in the finance SDK's host: with the card holder checked, event 2 opens the
 * bind-card SMS page, which has the code sent; the sent code typed signs the card and pays the order
 * at the pay server, which answers unpaid, and so does the order query after it: the page stays,
 * cleared, with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class BindCardTest extends PayStandInTestBase {

    @Test
    public void theSmsCodeSignsTheCardAndTheServerAnswersUnpaid() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("data", "{\"order_code\":\"PAY9\",\"cache_key\":\"ck\",\"trans_seq\":\"card1\","
                + "\"sms_key\":\"sk\",\"tel\":\"13800001234\"}");
        activity.dispatchEvent(2, data);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(page instanceof BindCardSmsFragment);
        assertEquals("PAY9", ((BindCardSmsFragment) page).getBindCardBean().order_code);
        SmsLayout smsLayout = page.getView().findViewById(R.id.smsLayout);
        // the code the page had sent to the card's phone, typed once the page has the send's answer (which clears the
        // entry and starts the resend countdown)
        long shown = System.currentTimeMillis() + 15000;
        while (!smsLayout.isInCountDown() && System.currentTimeMillis() < shown) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(smsLayout.isInCountDown());
        typeOn(smsLayout.getKeyboard(), standIn.smsCode("PAY9"));

        long deadline = System.currentTimeMillis() + 15000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
    }
}
