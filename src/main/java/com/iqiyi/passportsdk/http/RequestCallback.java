package com.iqiyi.passportsdk.http;

/**
 * 统一请求返回的回调
 */
public interface RequestCallback<T> {
    /**
     * 请求成功并返回预期的数据。
     *
     * @param data 返回的数据
     */
    void onSuccess(T data);

    /**
     * 请求失败时的回调。
     *
     * @param error 错误对象
     */
    void onFailed(Object error);
}
