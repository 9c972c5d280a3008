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

    private static final String SP = "com.iqiyi.passportsdk.SharedPreferences";

    static String pairKey(String callSign, String calledSign) {
        return "KEY_AUTH_SIGN_" + callSign + "|" + calledSign;
    }

    /** This app's own sign, which a caller's sign is checked against. */
    public static String getRegisteredSign(android.content.Context context, String callSign) {
        return AuthWhiteList.signOf(context, context.getPackageName());
    }

    /** Remembers that the caller's sign passed the check for this app. */
    public static void saveAuthorized(String callSign, String calledSign, boolean authorized) {
        com.iqiyi.psdk.base.storage.SpHelper.putBoolean(pairKey(callSign, calledSign), authorized, SP);
    }

    /** A debug setting: callers pass when the sign check can't be made or fails. */
    public static boolean isSkipCheckSign() {
        return com.iqiyi.psdk.base.storage.SpHelper.getBoolean("KEY_SKIP_CHECK_SIGN", false, SP);
    }
}
