package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK. The Weibo app, which authorizes a login, is a host that this machine
 * does not have: an authorization without a registered app key fails, and with one it fails as the
 * real SDK does when the Weibo app is not installed.
 */
public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context ctx, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void authorizeClient(WbAuthListener listener) {
                if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
                    listener.onError(new WbConnectErrorMessage("21301", "app key not registered"));
                } else {
                    listener.onError(new WbConnectErrorMessage("21330", "weibo app not installed"));
                }
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
