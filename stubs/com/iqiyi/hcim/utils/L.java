package com.iqiyi.hcim.utils;

import android.util.Log;

/**
 * Stand-in for the IM SDK's logger (not in this project).
 */
public class L {
    public static void d(String msg) {
        Log.d("HCSDK", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("HCSDK", String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e("HCSDK", String.valueOf(msg), t);
    }
}
