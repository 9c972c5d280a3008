package com.iqiyi.passportsdk.request.responsebody;

/**
 * Custom callback for analysing json string class from:
 * <p>
 * 1. ResponseBody
 * 2. PResponse
 *
 */
public interface IDoubleCallback<T> {
    /**
     * Receives both the parsed PResponse and the raw JSON string it was parsed from.
     */
    void onResult(PResponse<T> pResponse, String responseStr);

    void onFailed(Throwable e);
}
