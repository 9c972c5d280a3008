package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.BaseSsoHandler;

/** Stand-in for the Weibo SDK's single-sign-on handler (see BaseSsoHandler). */
public class SsoHandler extends BaseSsoHandler {
    public SsoHandler(Activity activity) {
        super(activity);
    }
}
