package com.iqiyi.passportsdk.callback;

/**
 * Result of an SMS-code login: the verified user, a server refusal, or no network.
 */
public interface PassportCallback {

    void onVerified(String uid, boolean hasRelate);

    void onFailed(String code, String msg);

    void onNetworkError();
}
