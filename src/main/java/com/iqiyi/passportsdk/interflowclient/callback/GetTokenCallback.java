package com.iqiyi.passportsdk.interflowclient.callback;

/**
 * Answer of the authorizing app to a request for a login token.
 */
public interface GetTokenCallback {

    void onSuccess(String token);

    void onFail();
}
