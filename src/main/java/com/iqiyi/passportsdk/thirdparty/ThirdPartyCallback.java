package com.iqiyi.passportsdk.thirdparty;

/**
 * The outcome of a third-party login as the passport server answers it.
 */
public interface ThirdPartyCallback {

    void onLoading();

    void onFail();

    void onTimeout();

    void onNetError();

    void onSuccess();

    void onLoginError(String code, String msg);

    void onRedirectError(String code, String msg);

    void onNeedVerify(String code, String msg);

    void onVerifyFailed(String code, String error);

    void onProtectFailed(String error);
}
