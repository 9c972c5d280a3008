package com.iqiyi.payment.handler;

import android.app.Activity;

import com.iqiyi.basepay.api.interfaces.AppProxy;
import com.iqiyi.basepay.core.AppGlobals;

/**
 * Error codes of a failed pay that need the host: "NotLogin" asks the host app to log in. True
 * means the code was fully handled and no failure toast is wanted; the login gate's own hint is
 * still shown.
 */
public class ErrorCodeHandler {

    public static boolean handleErrorCode(Activity activity, String errorCode) {
        if ("NotLogin".equals(errorCode) && activity != null && AppGlobals.getInstance().getConfig() != null) {
            AppProxy proxy = AppGlobals.getInstance().getConfig().getAppProxy();
            if (proxy != null) {
                proxy.toLogin(activity);
                return true;
            }
        }
        return false;
    }
}
