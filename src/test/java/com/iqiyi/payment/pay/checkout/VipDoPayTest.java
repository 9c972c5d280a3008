package com.iqiyi.payment.pay.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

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
 * unpaid fails the pay with its word, an order a test marks paid ends it. PayController 4 routes
 * by PayMethodRouter: only its pay types open the link; its sign route (65) asks the WeChat app
 * for the sign page, and without the app the pay still asks the pay server (RetryPayPoller). With
 * the Alipay app installed a VIP Alipay type is paid in it (ContentBankPay), not by the link.
 */
@RunWith(RobolectricTestRunner.class)
public class VipDoPayTest extends PaySdkStandInTestBase {

    private final Object[] outcome = new Object[2];
    private boolean failed;
    private Intent opened;
    private PayController controller;

    /** Starts a VIP pay of this type on a pay engine of this type, up to the pay app's link (or its failure). */
    private void startPay(int engine, String payType) throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        controller = PayController.create(engine, cashier, aPayViewShowingNothing());
        PayRequestParams request = new PayRequestParams();
        request.payType = payType;
        request.pid = "vip-month";
        request.amount = "1";
        controller.pay(payType, request, new QosDataModel(), false, new Pay.PayCallback<Object, Object>() {
            @Override
            public void onFailure(Object o, PayError payError) {
                failed = true;
                outcome[0] = payError;
            }

            @Override
            public void onSuccess(Object o, Object result, String orderCode, String sourceTag, QosDataModel qos) {
                outcome[1] = result;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (opened == null && !failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(cashier).getNextStartedActivity();
            Thread.sleep(20);
        }
    }

    private void payByLink() throws Exception {
        startPay(1, "49");
        assertNotNull(opened);
        // the user comes back from the pay app: the cashier resumes the pay
        controller.retry();
        long deadline = System.currentTimeMillis() + 20000;
        while (!failed && outcome[1] == null && System.currentTimeMillis() < deadline) {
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

    @Test
    public void theVipMethodRouterOpensOnlyTheLinksOfItsPayTypes() throws Exception {
        // PayController 4 (PayMethodRouter): 64 takes the no_sign route to the pay app's link
        startPay(4, "64");
        assertEquals("payapp://pay?order_code=VIP1&amount=1", opened.getDataString());
        // a VIP pay type it has no route for fails once the order is placed, no pay app opened
        opened = null;
        startPay(4, "49");
        assertTrue(failed);
        assertNull(opened);
    }

    @Test
    public void theSignRouteWithoutTheWechatAppAsksThePayServerWhichHoldsItUnpaid() throws Exception {
        startPay(4, "65");
        assertNull(opened);
        long deadline = System.currentTimeMillis() + 20000;
        while (!failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals("UNPAID", ((PayError) outcome[0]).getErrorCode());
    }

    @Test
    public void withTheAlipayAppTheVipAlipayTypeIsPaidInIt() throws Exception {
        installTheAlipayApp();
        startPay(1, "49");
        // the Alipay app (a stand-in) is left by the user: cancelled, no link opened
        assertNull(opened);
        assertEquals("6001", ((PayError) outcome[0]).getErrorCode());
    }

    @Test
    public void theSignRouteOfAnAlipaySignTypeOpensItsLinkWithoutTheAlipayApp() throws Exception {
        // PayTypeRouter sends 84 to the sign route, which signs in Alipay: here by its link
        startPay(1, "84");
        assertEquals("payapp://pay?order_code=VIP1&amount=1", opened.getDataString());
    }
}
