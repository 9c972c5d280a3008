package com.iqiyi.passportsdk.account;

/**
 * The result of replacing the account's phone: done, refused (code and message), the server asks
 * for a further verification first (P00913), or a network error.
 */
public interface ChangePhoneCallback {

    void onSuccess();

    void onError(String code, String msg);

    void onNeedVerify();

    void onNetworkError();
}
