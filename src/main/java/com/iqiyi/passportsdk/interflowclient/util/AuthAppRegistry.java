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
}
