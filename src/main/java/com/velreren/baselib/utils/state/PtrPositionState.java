package com.velreren.baselib.utils.state;

import android.app.ActivityManager;

/**
 * Whether the app's process runs in the foreground or the background, for logs that tell the two
 * apart (the downloader's traffic totals).
 */
public class PtrPositionState {

    public static String getState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ? "foreground" : "background";
    }
}
