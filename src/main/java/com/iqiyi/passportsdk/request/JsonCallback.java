package com.iqiyi.passportsdk.request;

/**
 * The answer of a passport request: its data on "A00000", else the server's message and code,
 * or the error when no answer came.
 */
public interface JsonCallback<T> {

    void onSuccess(T data);

    void onFailed(String msg, String code);

    void onNetworkError(Throwable error);
}
