package com.iqiyi.passportsdk.api;

/**
 * The answer of a passport request as a page reads it: its result on success, the server's code
 * and message on a refusal, or onNetError when no answer came.
 */
public interface PassportDataListener<T> {

    void onSuccess(T result);

    void onError(String code, String msg);

    void onNetError(Object error);
}
