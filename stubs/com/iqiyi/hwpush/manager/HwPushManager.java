package com.iqiyi.hwpush.manager;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Huawei push channel adapter (its vendor SDK is a host that no registry serves):
 * keeps the app id and whether the channel is on; no token ever arrives.
 */
public class HwPushManager {
    private static String appId;
    private static boolean started;

    public static void init(String id) {
        appId = id;
    }

    public static void startWork(Context context) {
        started = appId != null && !appId.isEmpty();
        Log.i("HwPushManager", "startWork, started=" + started);
    }

    public static void stopWork(Context context) {
        started = false;
    }
}
