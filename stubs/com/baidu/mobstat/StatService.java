package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Mobile Statistics (an analytics service, not served by any registry): start only
 * notes that statistics were started for the app; nothing is sent.
 */
public class StatService {
    private static boolean started;

    public static synchronized void start(Context context) {
        if (!started) {
            started = true;
            Log.i("StatService", "statistics started for " + context.getPackageName());
        }
    }
}
