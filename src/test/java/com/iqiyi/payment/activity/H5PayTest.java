package com.iqiyi.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.iqiyi.payment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The H5 pay page the phone-bill Qidou pay opens with the pay server's redirect: the page loads it,
 * follows ordinary links in place, and the pay page's return link (iqiyi-phone://...payresult)
 * ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest {

    @Test
    public void thePayPageLoadsAndItsReturnLinkEndsIt() {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class,
                H5PayActivity.createIntent(cashier, "MOBILEPAY", "http://127.0.0.1/h5pay?order=PAY3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = page.findViewById(R.id.webview_baifubao);
        assertEquals("http://127.0.0.1/h5pay?order=PAY3", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/h5pay/confirm");
        assertEquals("http://127.0.0.1/h5pay/confirm", shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "iqiyi-phone://pay?payresult=A00000&orderId=PAY3");
        assertTrue(page.isFinishing());
    }
}
