package com.iqiyi.qyverificationcenter.interfaces;

/**
 * Result of a verification: a token, a captcha page shown, or a failure code and message.
 */
public interface VerifyCallBack {
    void onCaptcha(String data);

    void onFail(String code, String msg);

    void onSuccess(String token);
}
