package org.velreren.video.module.icommunication;

/**
 * The answer of a module call: onSuccess with the result, or onFail with the error.
 */
public abstract class Callback<T> {

    public abstract void onSuccess(T result);

    public void onFail(Object error) {
    }
}
