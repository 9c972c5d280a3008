package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.payment.model.PayRequest;
import com.alipay.sdk.app.PayTask;

import com.iqiyi.payment.PaySdkStandInTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay result query that ends a cashier pay (PayQueryHandler, cashier/order/check): after the
 * Alipay app reports the pay done (a test's own answer of its stand-in), the pay server decides.
 * An order it holds unpaid fails the pay; only an order the test marks paid succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultQueryTest extends PaySdkStandInTestBase {

    @Before
    public void setUp() throws Exception {
        installTheAlipayApp();
    }

    private Object[] payWithAlipay() throws Exception {
        PayTask.resultStatus = "9000";
        return pay(Robolectric.buildActivity(Activity.class).setup().get(), "ALIPAYEASY", "FF9001");
    }

    /** Pays an order through the cashier's pay engine (PayController 2): [0] the failure, [1] the paid order's code. */
    static Object[] pay(Activity cashier, String payType, String orderNo) throws Exception {
        PayController controller = PayController.create(2, cashier, aPayViewShowingNothing());
        PayRequest request = new PayRequest();
        request.payType = payType;
        request.partner = "fanfan";
        request.partnerOrderNo = orderNo;
        final Object[] outcome = new Object[2];
        controller.pay(payType, request, new QosDataModel(), false, new Pay.PayCallback<Object, Object>() {
            @Override
            public void onFailure(Object o, PayError payError) {
                outcome[0] = payError;
            }

            @Override
            public void onSuccess(Object o, Object result, String orderCode, String sourceTag, QosDataModel qos) {
                outcome[1] = orderCode;
            }
        });
        // an unpaid order is asked about again every 2 s before the pay fails: room for a busy machine
        long deadline = System.currentTimeMillis() + 30000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return outcome;
    }

    @Test
    public void anOrderTheServerHoldsUnpaidFailsThePay() throws Exception {
        Object[] outcome = payWithAlipay();
        assertNotNull(outcome[0]);
        assertEquals(null, outcome[1]);
        assertEquals("A00000", ((PayError) outcome[0]).getErrorCode());
    }

    @Test
    public void anOrderMarkedPaidEndsThePay() throws Exception {
        standIn.markPaid("PAY1");
        Object[] outcome = payWithAlipay();
        assertEquals(null, outcome[0]);
        assertNotNull(outcome[1]);
    }
}
