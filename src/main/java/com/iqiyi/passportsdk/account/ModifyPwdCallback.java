package com.iqiyi.passportsdk.account;

import com.iqiyi.passportsdk.callback.AccountCallback;

/** The result of a password change: an account request result. */
public interface ModifyPwdCallback extends AccountCallback {
}
