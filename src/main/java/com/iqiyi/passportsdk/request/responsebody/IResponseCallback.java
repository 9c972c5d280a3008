package com.iqiyi.passportsdk.request.responsebody;

/**
 * Custom callback for analysing json string class from.
 *
 */
public interface IResponseCallback<T> {
    /**
     * Receives the object parsed from the response; onFailed gets the error instead.
     */
    void onResult(T obj);

    void onFailed(Throwable e);
}
