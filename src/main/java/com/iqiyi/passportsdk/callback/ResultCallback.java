package com.iqiyi.passportsdk.callback;

/**
 * The result of a request that yields a value: the value, the server's refusal (code and
 * message), or a network error when no answer came.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail2(String code, String msg);

    void onNetworkError();
}
