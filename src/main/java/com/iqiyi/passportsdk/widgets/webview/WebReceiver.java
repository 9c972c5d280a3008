/*
 * Receives passport broadcast actions and turns them into web-side effects through one static
 * sender shared by the whole process. Logout clears WebView cookies in place and then notifies the
 * sender. Login and renew are only forwarded to the sender and are dropped when none is set.
 */
package com.iqiyi.passportsdk.widgets.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.iqiyi.passportsdk.utils.L;

public class WebReceiver extends BroadcastReceiver {

    private static final String TAG = "WebReceiver";
    /**
     * Null until a PassportWebView registers one, and again after the registering view is
     * destroyed.
     */
    private static IJsSender jsSender;

    public static void setJsSender(IJsSender jsSender) {
        WebReceiver.jsSender = jsSender;
    }

    public static final String ACTION_LOGOUT = "com.iqiyi.passportsdk.action.LOGOUT";
    public static final String ACTION_LOGIN = "com.iqiyi.passportsdk.action.LOGIN";
    public static final String ACTION_RENEW = "com.iqiyi.passportsdk.action.RENEW";

    public static final String JS_HANDLER_LOGOUT = "jsLogout";
    public static final String JS_HANDLER_LOGIN = "jsLogin";
    public static final String JS_HANDLER_RENEW = "jsRenew";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored; unknown actions fall through every branch and do
        // nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        L.debug(TAG, "Receive action:" + intent.getAction());
        if (intent.getAction().equals(ACTION_LOGOUT)) {
            cleanCookie(context);
        } else if (intent.getAction().equals(ACTION_LOGIN)) {
            if (jsSender != null) {
                jsSender.recvLogin();
            }
        } else if (intent.getAction().equals(ACTION_RENEW)) {
            if (jsSender != null) {
                jsSender.jsRenew();
            }
        }
    }

    private void cleanCookie(Context context) {
        L.debug(TAG, "cleanCookie");
        // Cookies are cleared even with no sender set, so a logout broadcast still wipes web login
        // state when no passport view exists.
        CookieSyncManager.createInstance(context);
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        instance.removeSessionCookie();
        instance.removeAllCookie();
        if (jsSender != null) {
            jsSender.jsLogout();
        }
    }

    public interface IJsSender {
        void recvLogin();

        void jsLogout();

        void jsRenew();
    }
}
