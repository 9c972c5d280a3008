package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.iqiyi.payment.PaySdkStandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying with WeChat in the common cashier's pay engine (PayController, type 2) on a device
 * without the WeChat app: the app check stops the pay with the install hint before any order is
 * submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest extends PaySdkStandInTestBase {

    @Test
    public void withoutTheWechatAppNoOrderIsPlaced() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final PayError[] failure = {(PayError) PayResultQueryTest.pay(cashier, "WECHATAPPV3", "FF5001")[0]};
        assertNotNull(failure[0]);
        assertEquals(cashier.getString(com.iqiyi.payment.R.string.p_install_wx_toast), failure[0].getErrorMsg());
        assertTrue(standIn.orders().isEmpty());
    }
}
