package com.iqiyi.finance.fingerprintpay.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the fingerprint module's results to the main thread.
 */
public class ThreadUtils2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
