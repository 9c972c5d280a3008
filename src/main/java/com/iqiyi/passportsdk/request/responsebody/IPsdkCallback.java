package com.iqiyi.passportsdk.request.responsebody;

/**
 * Callback return PResponse josn string object
 */
public interface IPsdkCallback<T> {

    /**
     * @param t Generic type of PResponse
     */
    void onSuccess(T t);

    /**
     * Network Error
     * @param e Exception
     */
    void onNetworkError(Exception e);

    /**
     * @param code String type of error code.
     * @param msg String type of error message.
     */
    void onFailed(String code, String msg);
}
