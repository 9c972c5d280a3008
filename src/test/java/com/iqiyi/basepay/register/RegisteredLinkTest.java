/*
 * Tests PayRegisteredTask.handleUrl on registered-link JSON. start sets AppGlobals up with a
 * logged-in host that records its handleEvent calls. Each test then sends links from a plain
 * activity and checks the intent that was started or the event recorded. A qiyipay link with sub
 * id 3 must start the common cashier carrying its query parameters, and one with sub id 1 must
 * start the VIP cashier. A link naming another plugin must reach handleEvent with the plugin name
 * and the whole link.
 */
package com.iqiyi.basepay.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The registered pay links a market item hands to PayRegisteredTask: a qiyipay link opens the
 * cashier it names (the common cashier for its order, the VIP cashier with its type), and a link
 * of another plugin goes to the host's register page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisteredLinkTest {

    /**
     * Keeps the base host's fixed answers and records only the latest handleEvent call; both
     * fields stay null until a call arrives.
     */
    static class Host extends PaySdkStartTest.Host {
        String event;
        String data;

        @Override
        public void handleEvent(Context context, String type, String data) {
            this.event = type;
            this.data = data;
        }
    }

    /**
     * The params are spliced in as raw text, so they must hold no double quote or backslash or the
     * JSON breaks.
     */
    private static String link(String plugin, String subId, String params) {
        return "{\"biz_id\":\"101\",\"biz_plugin\":\"" + plugin + "\",\"biz_params\":{\"biz_sub_id\":\"" + subId
                + "\",\"biz_params\":\"" + params + "\"}}";
    }

    /**
     * Called at the start of each test so that AppGlobals holds this host; with login true the
     * host gives user id 1001.
     */
    private Host start() {
        Host host = new Host();
        host.login = true;
        AppGlobals.getInstance().init(ApplicationProvider.getApplicationContext(),
                new PaySdkConfig.Builder().setAppProxy(host).build());
        return host;
    }

    @Test
    public void aCashierLinkOpensTheCommonCashierForItsOrder() {
        Host host = start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PayRegisteredTask.getInstance().handleUrl(page,
                link("qiyipay", "3", "partner_order_no=FF77&partner=fanfan&commonCashierType=common"));

        // getNextStartedActivity takes the oldest recorded intent, so each later call sees the
        // next one.
        Intent cashier = shadowOf(page).getNextStartedActivity();
        assertEquals("com.iqiyi.commoncashier.activity.QYCommonPayActivity", cashier.getComponent().getClassName());
        assertEquals("FF77", cashier.getData().getQueryParameter("partner_order_no"));
        assertEquals("fanfan", cashier.getData().getQueryParameter("partner"));
        // This cashier link did not reach the host's event handler.
        assertNull(host.event);

        // a value with a stray percent sign, no escape, still opens the cashier for the order
        PayRegisteredTask.getInstance().handleUrl(page,
                link("qiyipay", "3", "partner_order_no=FF78&partner=fanfan&rpage=100%"));
        // The trailing "100%" is a percent sign with no escape after it, yet the order number
        // still arrives in the started intent's URI.
        assertEquals("FF78", shadowOf(page).getNextStartedActivity().getData().getQueryParameter("partner_order_no"));

        String other = link("mall", "3", "x=1");
        PayRegisteredTask.getInstance().handleUrl(page, other);
        assertEquals("mall", host.event);
        // The host gets the whole link string, not only its params.
        assertEquals(other, host.data);
    }

    @Test
    public void aVipLinkOpensTheVipCashierWithItsType() {
        start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PayRegisteredTask.getInstance().handleUrl(page, link("qiyipay", "1", "vipCashierType=diamond&amount=3&fr=mall"));

        Intent cashier = shadowOf(page).getNextStartedActivity();
        // Sub id 1 starts a different activity than sub id 3, though both links name qiyipay.
        assertEquals("com.iqiyi.vipcashier.activity.PhonePayActivity", cashier.getComponent().getClassName());
        assertEquals("diamond", cashier.getData().getQueryParameter("vipCashierType"));
        assertEquals("3", cashier.getData().getQueryParameter("amount"));
        assertEquals("mall", cashier.getData().getQueryParameter("fr"));
    }
}
