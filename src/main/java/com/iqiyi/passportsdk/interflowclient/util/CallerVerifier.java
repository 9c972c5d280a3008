package com.iqiyi.passportsdk.interflowclient.util;

import android.content.Context;

import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;

/**
 * Whether an app that opened this app's zalvofen entry page (by its package name) may be handed
 * the account: the same callers the zalvofen service lets in (this app, the registered callers,
 * the apps the server allows), and for a game a caller whose sign pair was checked before.
 */
public class CallerVerifier {

    public static boolean isAuthorizedCaller(Context context, String packageName) {
        return packageName.equals(context.getPackageName())
                || AuthAppRegistry.getCallerMap().containsKey(packageName)
                || StringUtils2.isInCommaList(PassportPrefs.getPackageRecord(2), packageName);
    }

    public static boolean isGameCaller(Context context, String packageName) {
        return AuthWhiteList.isAuthorized(packageName, AuthAppRegistry.getRegisteredSign(context, packageName));
    }
}
