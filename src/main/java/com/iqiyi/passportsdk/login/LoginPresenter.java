package com.iqiyi.passportsdk.login;

/**
 * The password login of the full-screen pages, told to their LoginCallback; the token form is the
 * same login after a passed security check.
 */
public interface LoginPresenter {

    void login(String areaCode, String account, String password);

    void login(String areaCode, String account, String password, String token);
}
