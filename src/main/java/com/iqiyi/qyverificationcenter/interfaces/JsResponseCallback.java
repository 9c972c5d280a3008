package com.iqiyi.qyverificationcenter.interfaces;

/**
 * The result the verification page reports when it closes.
 */
public interface JsResponseCallback {
    void onError(String response);

    void onSuccess(String response);
}
