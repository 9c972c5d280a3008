package com.iqiyi.passportsdk.account;

/**
 * The result of changing the account's phone: done, the server asks for a verification first
 * (P00913), refused with its code and message, or no reply.
 * The result of replacing the account's phone: done, refused (code and message), the server asks
 * for a further verification first (P00913), or a network error.
 */
public interface ChangePhoneCallback {

    void onSuccess();

    void onNeedVerify();

    void onError(String code, String msg);

    void onNetworkError();
}
