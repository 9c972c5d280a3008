package com.iqiyi.passportsdk.account;

/**
 * The answer of a user-data request: the data, the server's refusal (code and message), or an
 * error when no answer came.
 */
public interface DataCallback<T> {

    void onSuccess(T result);

    void onFail(String errorCode, String errorDesc);

    void onError(Object error);
}
