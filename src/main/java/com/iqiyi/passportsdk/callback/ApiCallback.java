package com.iqiyi.passportsdk.callback;

/**
 * The answer of a passport request that reads the server's code: its data when the code is
 * "A00000", else the code and message, or the error when no answer came.
 */
public interface ApiCallback<T> {

    void onSuccess(T data);

    void onFailed(String errorCode, String message);

    void onNetworkError(Throwable error);
}
