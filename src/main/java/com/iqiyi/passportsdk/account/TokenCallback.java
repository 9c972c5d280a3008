package com.iqiyi.passportsdk.account;

/**
 * The result of a token request (QR login token, switch-login token ...): the token or value,
 * the server's refusal (code and message), or an exception when no answer came.
 */
public interface TokenCallback<T> {

    void onSuccess(T data);

    default void onError(String code, String message) {
    }

    default void onException(Throwable throwable) {
    }
}
