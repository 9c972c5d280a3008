package com.iqiyi.passportsdk.account;

import com.iqiyi.passportsdk.callback.AccountCallback;

/**
 * The result of a password change: an account request result, where the answer P00915 (the
 * account is to be verified before its password changes) goes to onVerifyRequired.
 */
public interface ModifyPwdCallback extends AccountCallback {

    void onVerifyRequired();

    @Override
    default void onFail(String code, String msg) {
        if ("P00915".equals(code)) {
            onVerifyRequired();
        } else {
            AccountCallback.super.onFail(code, msg);
        }
    }
}
