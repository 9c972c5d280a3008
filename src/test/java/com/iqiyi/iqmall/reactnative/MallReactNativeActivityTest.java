package com.iqiyi.iqmall.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The mall's RN container answering its page's native calls (invoke3): orderPay opens the common
 * cashier for the order the page placed (PayModule.pay), and finishPage closes the container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iqiyi.mall.common.base.FFBaseApplication.class)
public class MallReactNativeActivityTest {

    @Test
    public void orderPayOpensTheCashierForThePagesOrderAndFinishPageCloses() {
        MallReactNativeActivity container = Robolectric.buildActivity(MallReactNativeActivity.class).setup().get();
        container.invoke3("page-1", JavaOnlyMap.of("action", "orderPay",
                "params", "{\"partner\":\"fanfan\",\"partner_order_no\":\"FF9001\"}"), null);

        Intent cashier = shadowOf(container).getNextStartedActivity();
        assertEquals("com.iqiyi.commoncashier.activity.QYCommonPayActivity", cashier.getComponent().getClassName());
        assertEquals("FF9001", cashier.getData().getQueryParameter("partner_order_no"));
        assertEquals("fanfan", cashier.getData().getQueryParameter("partner"));

        container.invoke3("page-1", JavaOnlyMap.of("action", "finishPage"), null);
        assertTrue(container.isFinishing());
    }
}
