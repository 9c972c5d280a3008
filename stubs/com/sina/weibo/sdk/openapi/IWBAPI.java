/*
 * Declares fewer calls than the Weibo SDK's own IWBAPI, which also shares messages.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Stand-in for the Weibo SDK's API object.
 */
public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    void authorizeClient(WbAuthListener listener);

    void authorizeCallback(int requestCode, int resultCode, Intent data);
}
