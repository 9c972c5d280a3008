package com.iqiyi.cable.util;

import android.os.Looper;

/**
 * Thread checks of the cable IPC.
 */
public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
