package com.iqiyi.passportsdk.callback;

/**
 * The result of an account request: onSuccess, a failure with the server's code and message, or
 * a network error. The SDK reports a failure under several names (onFail, onFailed, onFailure,
 * onError, onFailWithMessage) and callers override the one they know: each default hands the
 * failure on to the next name, once round, so the overridden one receives it.
 * onUnavailable is called when the feature asked for (e.g. fingerprint) can't be used here.
 */
public interface AccountCallback {

    void onSuccess();

    default void onFail(String code, String msg) {
        FailRelay.pass(this, 0, code, msg);
    }

    default void onFailed(String code, String msg) {
        FailRelay.pass(this, 1, code, msg);
    }

    default void onFailure(String code, String msg) {
        FailRelay.pass(this, 2, code, msg);
    }

    default void onError(String code, String msg) {
        FailRelay.pass(this, 3, code, msg);
    }

    default void onFailWithMessage(String code, String msg) {
        FailRelay.pass(this, 4, code, msg);
    }

    default void onNetworkError() {
    }

    default void onNetError() {
        onNetworkError();
    }

    default void onUnavailable() {
    }

    /** Hands a failure round the failure names until one is overridden or it is back at the start. */
    final class FailRelay {
        private static final ThreadLocal<Integer> START = new ThreadLocal<>();

        private FailRelay() {
        }

        static void pass(AccountCallback cb, int from, String code, String msg) {
            Integer start = START.get();
            if (start != null && start == from) {
                return;
            }
            if (start == null) {
                START.set(from);
            }
            try {
                switch ((from + 1) % 5) {
                    case 0:
                        cb.onFail(code, msg);
                        break;
                    case 1:
                        cb.onFailed(code, msg);
                        break;
                    case 2:
                        cb.onFailure(code, msg);
                        break;
                    case 3:
                        cb.onError(code, msg);
                        break;
                    default:
                        cb.onFailWithMessage(code, msg);
                        break;
                }
            } finally {
                if (start == null) {
                    START.remove();
                }
            }
        }
    }

    /** A failure with neither code nor message: the request got no answer. */
    default void onFailure() {
        onNetworkError();
    }
}
