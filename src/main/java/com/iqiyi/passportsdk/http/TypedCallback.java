/*
 * Callback with an empty onSuccess; subclasses supply onFailed and handle.
 */
package com.iqiyi.passportsdk.http;

public abstract class TypedCallback<T, M> implements RequestCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    public abstract void handle(T result, M model);
}
