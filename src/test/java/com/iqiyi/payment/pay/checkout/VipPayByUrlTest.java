package com.iqiyi.payment.pay.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.payment.PaySdkStandInTestBase;
import com.iqiyi.payment.model.PayRequestParams;
import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayResultData;
import com.iqiyi.payment.pay.PayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The VIP dopay pay by link (PayController 1: login check, dopay, PayTypeRouter's no_sign route,
 * ContentPayStrategy, PaySubmitPoller): the order the pay server places is opened in the pay app
 * by its link; back in the cashier the pay server is asked twice, 3 s apart: an order it holds
 * unpaid fails the pay with its word, an order a test marks paid ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPayByUrlTest extends PaySdkStandInTestBase {

    private final Object[] outcome = new Object[2];
    private Intent opened;

    private void payByLink() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        PayController controller = PayController.create(1, cashier, new PayView() {
            @Override
            public void dismissDialogs() {
            }

            @Override
            public void showError(String title, String message, PayLifecycle payLifecycle) {
            }

            @Override
            public void showStep(int step) {
            }
        });
        PayRequestParams request = new PayRequestParams();
        request.payType = "49";
        request.pid = "vip-month";
        request.amount = "1";
        controller.pay("49", request, new QosDataModel(), false, new Pay.PayCallback<Object, Object>() {
            @Override
            public void onFailure(Object o, PayError payError) {
                outcome[0] = payError;
            }

            @Override
            public void onSuccess(Object o, Object result, String orderCode, String sourceTag, QosDataModel qos) {
                outcome[1] = result;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (opened == null && outcome[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(cashier).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(opened);
        // the user comes back from the pay app: the cashier resumes the pay
        controller.retry();
        deadline = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    @Test
    public void anOrderTheServerHoldsUnpaidFailsAfterThePayApp() throws Exception {
        payByLink();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("payapp://pay?order_code=VIP1&amount=1", opened.getDataString());
        assertNotNull(outcome[0]);
        assertEquals("UNPAID", ((PayError) outcome[0]).getErrorCode());
        assertEquals("未支付", ((PayError) outcome[0]).getErrorMsg());
        assertNull(outcome[1]);
    }

    @Test
    public void anOrderMarkedPaidEndsThePay() throws Exception {
        standIn.markPaid("VIP1");
        payByLink();
        assertNull(outcome[0]);
        assertEquals("A00000", ((PayResultData) outcome[1]).code);
    }
}
