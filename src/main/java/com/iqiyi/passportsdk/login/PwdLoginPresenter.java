package com.iqiyi.passportsdk.login;

/**
 * Logs an account (phone or email) in with its password; the outcome goes to the page's
 * PwdLoginView.
 */
public interface PwdLoginPresenter {

    void login(String areaCode, String account, String password);

    /** The same login again with the token of a passed security check. */
    void loginWithToken(String areaCode, String account, String password, String token);
}
