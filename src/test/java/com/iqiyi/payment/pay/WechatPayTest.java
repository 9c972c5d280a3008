package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.mall.fanfan.wxapi.WXPayEntryActivity;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.payment.PaySdkStandInTestBase;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying with WeChat from the common cashier, by taps. On a phone without the WeChat app the app check stops the pay
 * with the install hint before any order is submitted. With the phone's WeChat app (its stand-in) the order is submitted
 * and handed to it; its answer comes back through the app's WXPayEntryActivity to the cashier: unpaid keeps the cashier
 * open, and an order the host marked paid (at WeChat and at the pay server) closes the cashier paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest extends PaySdkStandInTestBase {

    @Test
    public void wechatPayAnswersUnpaidUnlessTheOrderIsMarkedPaid() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        AppContext.init(app, new PassportConfig.Builder().build(), null, true);
        ActivityController<QYCommonPayActivity> controller = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9002", "common")).setup();
        QYCommonPayActivity cashier = controller.get();
        // WeChat is the preselected pay type once the cashier has the order's pay types
        waitFor(() -> cashier.findViewById(com.iqiyi.commoncashier.R.id.page_linear_p2) != null
                && ((android.view.ViewGroup) cashier.findViewById(com.iqiyi.commoncashier.R.id.page_linear_p2)).getChildCount() > 0);
        launcher.Launch.tap(cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton));
        waitFor(() -> ShadowToast.getLatestToast() != null && findText(ShadowToast.getLatestToast().getView(),
                cashier.getString(com.iqiyi.payment.R.string.p_install_wx_toast)) != null);
        assertTrue(standIn.orders().isEmpty());

        testing.WeChat.install(app);
        payInWeChat(controller, 1);
        waitFor(() -> findText(ShadowToast.getLatestToast().getView(), cashier.getString(com.iqiyi.payment.R.string.p_pay_fail)) != null);
        assertFalse(cashier.isFinishing());
        assertNotNull(standIn.orders().get("PAY1"));

        testing.WeChat.paid.add("PAY2");
        standIn.markPaid("PAY2");
        payInWeChat(controller, 2);
        waitFor(cashier::isFinishing);
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        controller.destroy();
    }

    /** Taps 确认支付 (the n-th order submitted) and lets the phone's WeChat app take the pay and answer the app. */
    private void payInWeChat(ActivityController<QYCommonPayActivity> controller, int n) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        launcher.Launch.tap(controller.get().findViewById(com.iqiyi.commoncashier.R.id.submitButton));
        waitFor(() -> standIn.orders().size() == n);
        Intent[] sent = {null};
        waitFor(() -> (sent[0] = sent[0] != null ? sent[0] : shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(testing.WeChat.PACKAGE, sent[0].getComponent().getPackageName());
        controller.pause().stop();
        Robolectric.buildActivity(testing.WeChat.class, sent[0]).create().destroy();
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        assertTrue(entry.get().isFinishing());
        entry.destroy();
        controller.restart().resume();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
