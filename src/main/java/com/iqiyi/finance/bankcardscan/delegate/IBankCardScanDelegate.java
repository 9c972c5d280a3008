package com.iqiyi.finance.bankcardscan.delegate;

import android.app.Activity;

import java.util.Map;

/**
 * What the card scanner asks of the SDK that hosts it: signing its requests, the user's auth
 * cookie, toasts, the keyboard and its page pingbacks.
 */
public interface IBankCardScanDelegate {
    String sign(Map<String, String> requestParams, String privateKey);

    String getAuthCookie();

    void showToast(Activity context, int resId);

    void hideSoftKeyboard(Activity activity);

    void sendPagePingback(String rpage);
}
