package com.iqiyi.passportsdk.account;

/**
 * The result of checking a typed SMS code by logging in with it: the session's authcookie and
 * whether the server registered a new user, a refusal (code and message), or a network error.
 */
public interface SmsVerifyCallback {

    void onVerified(String authcookie, boolean isNewUser);

    void onError(String code, String msg);

    void onNetworkError();
}
