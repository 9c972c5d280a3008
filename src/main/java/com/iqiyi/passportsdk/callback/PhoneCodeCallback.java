package com.iqiyi.passportsdk.callback;

/**
 * Result of submitting a phone number for an SMS code: the code was sent (for login, or for
 * registration when isRegister), a server refusal, or no network.
 */
public interface PhoneCodeCallback {

    void onSendCode(String token, boolean isRegister);

    void onFailed(String code, String msg);

    void onNetworkError();
}
