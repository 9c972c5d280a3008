package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.AccountInfo;

/**
 * A login screen's side of a login request: the outcomes it shows.
 */
public interface LoginCallback {

    void onLoginSuccess();

    void onLoginError(String msg);

    void onErrorCode(String code, String msg);

    void onTimeout();

    void onVerifyDevice();

    void onVerifyPhone();

    void onSecondaryVerify(AccountInfo info);

    void onSmsLoginRequested();

    void showWarning(String code, String msg);

    void showVerificationDialog(String url);

    void showLoading();

    void resetLoginButton();
}
