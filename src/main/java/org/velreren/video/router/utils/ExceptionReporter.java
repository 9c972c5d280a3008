package org.velreren.video.router.utils;

/**
 * Hands the router's caught exceptions to the host's callback (logged when there is none).
 */
public class ExceptionReporter {

    public interface Callback {
        void onException(Throwable throwable, String message);
    }

    private static volatile Callback sCallback;

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    public static void report(Throwable throwable, String message) {
        Callback callback = sCallback;
        if (callback != null) {
            callback.onException(throwable, message);
        } else {
            LogUtils2.e("ActivityRouter", message + ": " + throwable);
        }
    }
}
