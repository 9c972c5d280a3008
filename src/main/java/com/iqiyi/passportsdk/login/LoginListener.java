package com.iqiyi.passportsdk.login;

/**
 * Told once a login asked for by a caller (module bus, lite page) ends: onSuccess after the
 * login, onFailed when the user leaves the login page without logging in.
 */
public interface LoginListener {

    void onSuccess(Object result);

    default void onFailed(String code, String msg) {
    }
}
