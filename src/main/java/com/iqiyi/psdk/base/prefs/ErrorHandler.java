/*
 * Turns a failure object of any type into login or verification failure pingbacks. handleError
 * first writes an error code, an error text and the failing page into the shared PingbackContext.
 * It then has LoginPingback send the login-failed events, which also clears that context.
 * reportError skips the context and sends a verify-failed event straight away. Both accept an
 * HttpAdapterException, any other Exception, a String or anything else, and take the code and text
 * from it.
 */
package com.iqiyi.psdk.base.prefs;

import com.velreren.net.adapter.HttpAdapterException;

public class ErrorHandler {
    public static void handleError(String pageAction, Object o, String failedPageAction) {
        PingbackContext context = PingbackContext.getInstance();
        if (o instanceof HttpAdapterException) {
            HttpAdapterException e = (HttpAdapterException) o;
            // An errno of 0 skips this branch and falls to the checks below, so the message and
            // the toString of the exception are recorded instead.
            if (e.errno != 0) {
                context.setPageInfo(String.valueOf(e.errno), e.stringContent, failedPageAction);
                LoginPingback.reportLoginFailed(pageAction);
                return;
            }
        }
        if (o instanceof Exception) {
            Exception e = (Exception) o;
            String msg = e.getMessage();
            String stack = String.valueOf(e);
            context.setPageInfo(msg, stack, failedPageAction);
            LoginPingback.reportLoginFailed(pageAction);
        } else if (o instanceof String) {
            String result = (String) o;
            context.setPageInfo(result, result, failedPageAction);
            LoginPingback.reportLoginFailed(pageAction);
        } else {
            context.setPageInfo("-1", "otherError", failedPageAction);
            LoginPingback.reportLoginFailed(pageAction);
        }
    }

    public static void reportError(String pageAction, Object o) {
        if (o instanceof HttpAdapterException) {
            HttpAdapterException e = (HttpAdapterException) o;
            // Uses the HTTP status code here, not errno as handleError does; inside
            // reportVerifyFailed an empty code or text is replaced by the values stored on the
            // verify dialog.
            LoginPingback.reportVerifyFailed(pageAction, String.valueOf(e.statusCode), e.stringContent);
        } else if (o instanceof Exception) {
            Exception e = (Exception) o;
            LoginPingback.reportVerifyFailed(pageAction, e.getMessage(), String.valueOf(e));
        } else if (o instanceof String) {
            String result = (String) o;
            LoginPingback.reportVerifyFailed(pageAction, result, result);
        } else {
            LoginPingback.reportVerifyFailed(pageAction, "-1", "otherError");
        }
    }
}
