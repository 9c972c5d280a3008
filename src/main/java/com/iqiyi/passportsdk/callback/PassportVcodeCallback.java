package com.iqiyi.passportsdk.callback;

/**
 * The result of an SMS/verify code request: sent, refused (code and message; the SDK reports it
 * as onFailed and a caller may know it as onError, onFailure or onSmsCodeFailed: each default
 * hands it on, once round), over the daily limit, or a network error (onNetworkError, also known
 * as onNetworkFailure).
 */
public interface PassportVcodeCallback {

    void onSuccess();

    default void onFailed(String code, String msg) {
        Relay.pass(this, 0, code, msg);
    }

    default void onError(String code, String msg) {
        Relay.pass(this, 1, code, msg);
    }

    default void onFailure(String code, String msg) {
        Relay.pass(this, 2, code, msg);
    }

    default void onSmsCodeFailed(String code, String msg) {
        Relay.pass(this, 3, code, msg);
    }

    default void onSmsOverLimit(String code, String msg) {
        onFailed(code, msg);
    }

    default void onNetworkError(Object error) {
        onNetworkFailure(error);
    }

    default void onNetworkFailure(Object error) {
    }

    final class Relay {
        private static final ThreadLocal<Integer> START = new ThreadLocal<>();

        private Relay() {
        }

        static void pass(PassportVcodeCallback cb, int from, String code, String msg) {
            Integer start = START.get();
            if (start != null && start == from) {
                return;
            }
            if (start == null) {
                START.set(from);
            }
            try {
                switch ((from + 1) % 4) {
                    case 0:
                        cb.onFailed(code, msg);
                        break;
                    case 1:
                        cb.onError(code, msg);
                        break;
                    case 2:
                        cb.onFailure(code, msg);
                        break;
                    default:
                        cb.onSmsCodeFailed(code, msg);
                        break;
                }
            } finally {
                if (start == null) {
                    START.remove();
                }
            }
        }
    }
}
