package com.iqiyi.basepay.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.info.PayBaseInfoUtils;

/**
 * The pay pages' web needs: links open in the host's web page, and a page with a bad certificate
 * is not loaded.
 */
public class BrowserUtils {

    public static void openUrl(Context context, String url) {
        PayBaseInfoUtils.toWebview(context, new PayConfig.Builder().setUrl(url).setSource(url).build());
    }

    /**
     * Pay pages keep the session cookies that the pay server sets.
     */
    public static void initBrowser(Activity activity) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static void handleSslError(Activity activity, SslErrorHandler handler) {
        if (handler != null) {
            handler.cancel();
        }
    }
}
