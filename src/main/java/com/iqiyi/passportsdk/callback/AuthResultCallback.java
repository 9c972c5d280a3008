package com.iqiyi.passportsdk.callback;

/**
 * The result of a verify-centre request: success; onError when the server asks for a second
 * verification (its token is kept by the account API), which is an ordinary failure to a caller
 * that doesn't handle it; onFailed with the code and message; or a network error.
 */
public interface AuthResultCallback {

    void onSuccess();

    void onFailed(String code, String msg);

    default void onError(String code, String msg) {
        onFailed(code, msg);
    }

    default void onNetworkError() {
    }

    /** P00174: no more SMS codes may be sent to this number for now; else an ordinary failure. */
    default void onSmsOverLimit(String code, String msg) {
        onFailed(code, msg);
    }
}
