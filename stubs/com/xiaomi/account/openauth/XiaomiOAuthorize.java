// Stand-in for the Xiaomi account OAuth SDK (a sign-in service, not served by Maven Central): it
// lets the app's Xiaomi login run on this machine. There is no Xiaomi account app here; the
// authorisation is granted at once with a fresh access token, handed to the caller's handler.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

public class XiaomiOAuthorize {

    /** What the handler gets: MSG_AUTHORIZED with the access token (a String), or MSG_FAILED. */
    public static final int MSG_AUTHORIZED = 123;
    public static final int MSG_FAILED = 321;

    public void authorize(Long appId, String redirectUrl, Activity activity, Handler handler) {
        if (handler == null) {
            return;
        }
        if (appId == null || activity == null || redirectUrl == null) {
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }
        Message message = handler.obtainMessage(MSG_AUTHORIZED, "xm-" + UUID.randomUUID());
        handler.sendMessage(message);
    }
}
