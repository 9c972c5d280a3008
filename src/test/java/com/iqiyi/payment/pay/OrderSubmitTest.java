package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.iqiyi.payment.PaySdkStandInTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Order submit (CashierOrderTask, cashier/order/submit) as the pay server reads it: the order is
 * the user's whose auth cookie it carries, on the app's platform and device, all from the pay
 * SDK's host; once the sign-in server no longer knows that cookie the order is refused, unpaid.
 * The easy cashier's engine (PayController 3) submits through CreateOrderHandler (easy/submit).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSubmitTest extends PaySdkStandInTestBase {

    @Before
    public void setUp() throws Exception {
        installTheAlipayApp();
    }

    @Test
    public void theOrderIsTheSignedInUsersOnTheAppsPlatformAndDevice() throws Exception {
        PayResultQueryTest.pay(Robolectric.buildActivity(Activity.class).setup().get(), "ALIPAYEASY", "FF9001");
        JsonObject order = standIn.orders().get("PAY1");
        assertNotNull(order);
        assertEquals("1001", order.get("uid").getAsString());
        assertEquals("android-fanfan", order.get("platform").getAsString());
        assertEquals("qyid", order.get("device_id").getAsString());
    }

    @Test
    public void anOrderWhoseSessionEndedIsRefused() throws Exception {
        standIn.users(cookie -> null);
        PayError failure = (PayError) PayResultQueryTest.pay(Robolectric.buildActivity(Activity.class).setup().get(), "ALIPAYEASY", "FF9002")[0];
        assertNotNull(failure);
        assertEquals("Q00302", failure.getErrorCode());
        assertTrue(standIn.orders().isEmpty());
    }

    @Test
    public void theEasyCashiersEngineSubmitsThroughTheEasySubmit() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        PayController controller = PayController.create(3, cashier, null);
        com.iqiyi.payment.model.PayRequest request = new com.iqiyi.payment.model.PayRequest();
        request.payType = "ALIPAYEASY";
        request.partner = "fanfan";
        request.partnerOrderNo = "FF9003";
        PayError[] failure = {null};
        controller.pay("ALIPAYEASY", request, new com.iqiyi.basepay.pingback.QosDataModel(), false, new Pay.PayCallback<Object, Object>() {
            @Override
            public void onFailure(Object o, PayError payError) {
                failure[0] = payError;
            }

            @Override
            public void onSuccess(Object o, Object result, String orderCode, String sourceTag, com.iqiyi.basepay.pingback.QosDataModel qos) {
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (failure[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the Alipay app (a stand-in) is left by the user: the order stays unpaid at the server
        assertEquals("6001", failure[0].getErrorCode());
        assertEquals("FF9003", standIn.orders().get("PAY1").get("partner_order_no").getAsString());
    }
}
