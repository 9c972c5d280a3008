package com.velreren.security.fingerprint.action;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): the result callback.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(String errorMessage);
}
