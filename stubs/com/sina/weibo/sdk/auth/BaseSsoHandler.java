package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's single-sign-on handler. Sign-in through the Weibo app (a host that is
 * not on this machine) can't happen: authorize reports the app missing.
 */
public class BaseSsoHandler {
    protected final Activity activity;
    protected WbAuthListener listener;

    public BaseSsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo app not installed"));
        }
    }

    /** Sign-in through the Weibo client app only: as authorize, the app is missing here. */
    public void authorizeClientSso(WbAuthListener listener) {
        authorize(listener);
    }

    /** An answer from the Weibo app; none can come, so only a cancel is passed on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null && resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        }
    }
}
