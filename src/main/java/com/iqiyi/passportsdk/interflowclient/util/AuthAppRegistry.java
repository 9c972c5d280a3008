package com.iqiyi.passportsdk.interflowclient.util;

import com.iqiyi.passportsdk.zalvofen.core.CallerInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps registered to sign in through this one, by package name.
 */
public class AuthAppRegistry {

    private static final Map<String, CallerInfo> CALLERS = new ConcurrentHashMap<>();

    public static Map<String, CallerInfo> getCallerMap() {
        return CALLERS;
    }

    /** The registered app with that package name, whatever key it is registered under; null if none. */
    public static CallerInfo queryCallerInfo(String packageName) {
        for (CallerInfo info : CALLERS.values()) {
            if (info.packageName != null && info.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }
}
