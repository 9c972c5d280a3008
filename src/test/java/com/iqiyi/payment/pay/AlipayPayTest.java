package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.payment.PaySdkStandInTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying with Alipay in the common cashier's pay engine (PayController, type 2): the login check
 * and the Alipay app check pass, the order is submitted to the pay server, and the Alipay app
 * (a stand-in) answers that the user left the pay (6001): the pay fails as cancelled, unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest extends PaySdkStandInTestBase {

    @Before
    public void setUp() throws Exception {
        installTheAlipayApp();
    }

    @Test
    public void anAlipayPayLeftByTheUserFailsUnpaid() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final PayError[] failure = {(PayError) PayResultQueryTest.pay(cashier, "ALIPAYEASY", "FF9001")[0]};
        assertNotNull(failure[0]);
        assertEquals("6001", failure[0].getErrorCode());
        assertTrue(standIn.orders().containsKey("PAY1"));
        assertEquals("ALIPAYEASY", standIn.orders().get("PAY1").get("pay_type").getAsString());
    }
}
