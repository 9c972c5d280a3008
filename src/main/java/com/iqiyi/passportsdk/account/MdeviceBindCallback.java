package com.iqiyi.passportsdk.account;

/**
 * The result of setting (or changing) this device as the account's primary device with the SMS
 * code of the account's phone: done, refused by the server with its code and message, or no reply.
 */
public interface MdeviceBindCallback {

    void onSuccess();

    void onFailed(String code, String msg);

    void onNetworkError();
}
