package com.velreren.qyapm.agent.core.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device facts for APM reports.
 */
public class DeviceInfoUtil {

    /** The app's heap limit class in MB (ActivityManager.getMemoryClass), 0 without a context. */
    public static int getMemoryClass(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? 0 : am.getMemoryClass();
    }
}
