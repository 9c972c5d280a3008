package com.iqiyi.passportsdk.callback;

/**
 * The result of an account request: onSuccess, a failure with the server's code and message, or
 * a network error. The SDK reports a failure under several names (onFail, onFailed, onFailure,
 * onError, onFailWithMessage) and callers override the one they know: each default hands the
 * failure on to the next name, once round, so the overridden one receives it.
 * onUnavailable is called when the feature asked for (e.g. fingerprint) can't be used here.
 */
public abstract class AccountCallback {

    private int failFrom = -1;

    public abstract void onSuccess();

    public void onFail(String code, String msg) {
        relayFail(0, code, msg);
    }

    public void onFailed(String code, String msg) {
        relayFail(1, code, msg);
    }

    public void onFailure(String code, String msg) {
        relayFail(2, code, msg);
    }

    public void onError(String code, String msg) {
        relayFail(3, code, msg);
    }

    public void onFailWithMessage(String code, String msg) {
        relayFail(4, code, msg);
    }

    public void onNetworkError() {
    }

    public void onNetError() {
        onNetworkError();
    }

    public void onUnavailable() {
    }

    private void relayFail(int from, String code, String msg) {
        if (failFrom == from) {
            return;
        }
        boolean first = failFrom == -1;
        if (first) {
            failFrom = from;
        }
        try {
            switch ((from + 1) % 5) {
                case 0:
                    onFail(code, msg);
                    break;
                case 1:
                    onFailed(code, msg);
                    break;
                case 2:
                    onFailure(code, msg);
                    break;
                case 3:
                    onError(code, msg);
                    break;
                default:
                    onFailWithMessage(code, msg);
                    break;
            }
        } finally {
            if (first) {
                failFrom = -1;
            }
        }
    }
}
