/*
 * Tests that each VIP biz_sub_id sent through PayRegisteredTask.handleUrl starts the expected
 * cashier activity for a result, with the link's parameters in the intent's data URI. One
 * logged-in host is set on AppGlobals, then open sends each link from the same activity and takes
 * the next intent started for a result. Sub ids 2, 11, 14 and 16 reach SinglePayActivity, and 6
 * and 10 reach PhonePayActivity. For 13 and 99 nothing is started, so open returns null.
 */
package com.iqiyi.basepay.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The VIP cashier links a cashier's market offer can carry (qiyipay, biz_id 101): each biz_sub_id
 * goes to the VIP cashier page the code names (stand-ins in stubs/) with its own URL: single
 * purchase (2), auto-renew (6), the VIP pay result (10), upgrade (11, and 12 by order),
 * multi-member (14), the VIP page (16). An unknown sub id opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCashierLinksTest {

    /**
     * Builds the same JSON shape as a registered link with the plugin fixed to qiyipay; params go
     * in as raw text, so their percent escapes reach handleUrl unchanged.
     */
    private static String link(String subId, String params) {
        return "{\"biz_id\":\"101\",\"biz_plugin\":\"qiyipay\",\"biz_params\":{\"biz_sub_id\":\"" + subId
                + "\",\"biz_params\":\"" + params + "\"}}";
    }

    /**
     * getNextStartedActivityForResult takes the oldest pending entry or gives null, so each link's
     * result must be read before the next link is sent.
     */
    private static ShadowActivity.IntentForResult open(Activity page, String subId, String params) {
        PayRegisteredTask.getInstance().handleUrl(page, link(subId, params));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void eachVipLinkOpensTheVipCashierPageItNames() {
        PaySdkStartTest.Host host = new PaySdkStartTest.Host();
        host.login = true;
        AppGlobals.getInstance().init(ApplicationProvider.getApplicationContext(),
                new PaySdkConfig.Builder().setAppProxy(host).build());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The package prefix shared by every expected activity name.
        String vip = "com.iqiyi.vipcashier.activity.";

        ShadowActivity.IntentForResult single = open(page, "2", "pid=P1&singleCashierType=film&albumId=A9&fr=offer");
        assertEquals(vip + "SinglePayActivity", single.intent.getComponent().getClassName());
        Uri data = single.intent.getData();
        assertEquals("P1", data.getQueryParameter("pid"));
        assertEquals("film", data.getQueryParameter("singleCashierType"));
        // The link's albumId is expected under the name aid in the started URI.
        assertEquals("A9", data.getQueryParameter("aid"));
        // Single purchase starts with request code 0, while renewal below starts with -1.
        assertEquals(0, single.requestCode);

        // the VIP page, its fr a link with its own query string, which reaches the page whole
        ShadowActivity.IntentForResult vipPage = open(page, "16", "vipCashierType=gold&fr=https%3A%2F%2Fm.example%2Fp%3Fa%3D1%26b%3D2");
        assertEquals(vip + "SinglePayActivity", vipPage.intent.getComponent().getClassName());
        assertEquals("https://m.example/p?a=1&b=2", vipPage.intent.getData().getQueryParameter("fr"));
        assertEquals("gold", vipPage.intent.getData().getQueryParameter("vipCashierType"));

        ShadowActivity.IntentForResult renew = open(page, "6", "autorenewtype=3&hideCancel=1");
        assertEquals(vip + "PhonePayActivity", renew.intent.getComponent().getClassName());
        assertEquals("3", renew.intent.getData().getQueryParameter("autorenewtype"));
        assertEquals("1", renew.intent.getData().getQueryParameter("hideCancel"));
        assertEquals(-1, renew.requestCode);

        ShadowActivity.IntentForResult result = open(page, "10", "orderCode=VIP7&isShowPop=1&isToResultPage=1");
        assertEquals(vip + "PhonePayActivity", result.intent.getComponent().getClassName());
        assertEquals("VIP7", result.intent.getData().getQueryParameter("orderCode"));
        assertEquals("1", result.intent.getData().getQueryParameter("isToResultPage"));

        ShadowActivity.IntentForResult upgrade = open(page, "11", "upgradeSingleCashierType=up&moviePid=M2&viptype=4");
        assertEquals(vip + "SinglePayActivity", upgrade.intent.getComponent().getClassName());
        assertEquals("up", upgrade.intent.getData().getQueryParameter("upgradeSingleCashierType"));
        assertEquals("M2", upgrade.intent.getData().getQueryParameter("moviePid"));
        assertEquals("4", upgrade.intent.getData().getQueryParameter("viptype"));

        // Sub id 12 is upgrade by order code; only its orderCode is checked.
        ShadowActivity.IntentForResult byOrder = open(page, "12", "upgradeSingleCashierType=up&orderCode=VIP8");
        assertEquals("VIP8", byOrder.intent.getData().getQueryParameter("orderCode"));

        ShadowActivity.IntentForResult multi = open(page, "14", "pageType=family&from=offer&viptype=5");
        assertEquals(vip + "SinglePayActivity", multi.intent.getComponent().getClassName());
        assertEquals("family", multi.intent.getData().getQueryParameter("pageType"));
        assertEquals("offer", multi.intent.getData().getQueryParameter("from"));

        // Sub id 13 sits between known ids yet starts nothing, just like the unknown 99.
        assertNull(open(page, "13", "x=1"));
        assertNull(open(page, "99", "x=1"));
    }
}
