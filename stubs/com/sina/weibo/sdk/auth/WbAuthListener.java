package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the outcome of an authorization. The code uses two SDK versions under
 * this one name: the newer reports onComplete/onError/onCancel (IWBAPI), the older
 * onSuccess/onFailure/cancel (SsoHandler); a listener overrides its version's methods.
 */
public interface WbAuthListener {
    default void onComplete(Oauth2AccessToken token) {
    }

    default void onError(WbConnectErrorMessage message) {
    }

    default void onCancel() {
    }

    default void onSuccess(Oauth2AccessToken token) {
    }

    default void onFailure(WbConnectErrorMessage message) {
    }

    default void cancel() {
    }
}
