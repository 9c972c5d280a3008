package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.AccountInfo;

/**
 * A password login page's side of PwdLoginPresenter: the outcomes of one password login that it
 * shows. Each server code the page acts on has its own call; any other ends in onLoginError.
 */
public interface PwdLoginView {

    void showLoading();

    /** The request is over (answered or not): the page takes input again. */
    void hideLoading();

    void onLoginSuccess();

    /** No answer from the server. */
    void onNetworkError();

    /** A refusal the page shows with the server's code and message. */
    void onLoginError(String errorCode, String errMsg);

    /** P00801: a new device, the account is to log in by SMS instead. */
    void onP00801();

    /** P00807: the account is to verify its phone first. */
    void onP00807();

    /** P00803: the account is to verify this device first. */
    void onP00803();

    /** P00223: a security check is needed; its level, status and token are in the info. */
    void onP00223(AccountInfo info);

    /** P00908, P00950, P00951: the account's login protection asks for a second verification (the server's message). */
    void onSecondVerify(String protectInfo);

    /** The passport service is under maintenance. */
    void onSystemPreserve(String captchaKey);

    /** A fingerprint login result to finish on the page. */
    void onFingerLogin(String fingerKey, String fingerData);
}
