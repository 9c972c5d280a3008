package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the outcome of an authorization.
 */
public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(WbConnectErrorMessage message);

    void onCancel();
}
