package com.iqiyi.passportsdk.thirdparty;

/**
 * The page that ThirdLoginPresenter reports third-party login progress and results to.
 */
public interface ThirdLoginView {

    void showLoading();

    void hideLoading();

    void onLoginSucceeded(int loginType);

    void onLoginFailed(int loginType, String code, String msg);

    void onNeedVerify(String code, String msg);

    void onVerifyFailed(String code, String error);

    void onProtectFailed(String error);

    void showRetryDialog();

    void showReauthDialog();

    void showAuthError();
}
