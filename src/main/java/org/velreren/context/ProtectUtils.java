/*
 * Static pass-throughs to Protect lookups; the context-taking variant uses the application context
 * when given null.
 */
package org.velreren.context;

import android.content.Context;

import com.velreren.Protect;

/**
 * Protect组件工具
 */
public class ProtectUtils {
    public static String getSecureString(Object key, String defaultValue) {
        return Protect.getQdsc(key, defaultValue);
    }

    /**
     * Arguments reach Protect.getQdsf unchanged and in the same order.
     */
    public static String getSecureContextString(Context context, long timestamp, String value, long defaultValue) {
        if (context == null) {
            context = QyContext.getAppContext();
        }
        return Protect.getQdsf(context, timestamp, value, defaultValue);
    }
}
