package com.iqiyi.security.fingerprint.b;

/**
 * Stand-in for the device-fingerprint SDK's result callback (the maker's SDK, not served).
 */
public interface a {
    void onSuccess(String result);

    void onFailed(String message);
}
