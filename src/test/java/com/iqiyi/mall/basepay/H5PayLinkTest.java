/*
 * Checks that a pay link followed inside the mall's hybrid page starts the common cashier for a
 * result, carrying the link's order and partner. A 201 target first opens the page on a URL of the
 * test server; the link is then handed straight to the page's WebViewClient, and the started
 * intent is read back from the activity.
 */
package com.iqiyi.mall.basepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.mall.common.base.FFH5PageActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

/**
 * The mall's H5 page pays an order through its pay link (imall:// target 10004, H5PageFragment.onPay):
 * the app opens the common cashier for the page's order and partner, started for its result.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PayLinkTest extends FanApiTestBase {

    @Test
    public void thePagesPayLinkOpensTheCashierForItsOrder() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/h5/order.html";
        // Gson fills the Target from JSON; bizId 201 is the target that opens the hybrid page on
        // bizParams.url.
        Target page = new com.google.gson.Gson().fromJson("{\"bizId\":\"201\",\"bizParams\":{\"url\":\"" + url + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), page);
        Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found while await polls for the
        // started activity.
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup runs the page through create, start and resume, so its WebView exists and has
        // loaded the URL.
        ActivityController<FFH5PageActivity> controller = Robolectric.buildActivity(FFH5PageActivity.class, opened[0]).setup();
        WebView web = controller.get().findViewById(R.id.container_wv);

        String pay = "{\"bizId\":\"10004\",\"bizParams\":{\"orderId\":\"FF7001\",\"partner\":\"fanfan\",\"refreshUrl\":\"" + url + "\"}}";
        // The target JSON travels URL-encoded in the target query parameter, as the page's own
        // links carry it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(pay, "UTF-8"));

        // The cashier must be started for a result, so a plain started activity would leave this
        // null.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(1000, started.requestCode);
        Intent cashier = started.intent;
        assertEquals(QYCommonPayActivity.class.getName(), cashier.getComponent().getClassName());
        // The order rides on the intent's data Uri, with orderId renamed to partner_order_no.
        Uri order = cashier.getData();
        assertEquals("FF7001", order.getQueryParameter("partner_order_no"));
        assertEquals("fanfan", order.getQueryParameter("partner"));
        controller.destroy();
    }
}
