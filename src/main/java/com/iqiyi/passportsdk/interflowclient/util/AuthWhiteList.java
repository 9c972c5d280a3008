package com.iqiyi.passportsdk.interflowclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;

import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.storage.SpHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Which apps may ask this one for the account (the zalvofen service's callers): this app, the
 * registered callers and the apps the server allows; and the caller/called signature pairs
 * already checked.
 */
public class AuthWhiteList {

    private static final String SP = "com.iqiyi.passportsdk.SharedPreferences";

    /** The app calling the service now (by its uid) may use it. */
    public static boolean isInWhiteList(Context context) {
        String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages == null) {
            return false;
        }
        String allowed = PassportPrefs.getPackageRecord(2);
        for (String pkg : packages) {
            if (pkg.equals(context.getPackageName()) || AuthAppRegistry.getCallerMap().containsKey(pkg)
                    || StringUtils2.isInCommaList(allowed, pkg)) {
                return true;
            }
        }
        return false;
    }

    /** The calling app's package and signing certificate digest ("package:md5"), "" when unknown. */
    public static String getGameSign(Context context) {
        String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages == null || packages.length == 0) {
            return "";
        }
        return signOf(context, packages[0]);
    }

    /** The package with the MD5 of its first signing certificate. */
    static String signOf(Context context, String packageName) {
        String digest = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : md5) {
                    hex.append(String.format("%02x", b));
                }
                digest = hex.toString();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
        return packageName + ":" + digest;
    }

    /** The pair was checked before (AuthAppRegistry.saveAuthorized). */
    public static boolean isAuthorized(String callSign, String calledSign) {
        return SpHelper.getBoolean(AuthAppRegistry.pairKey(callSign, calledSign), false, SP);
    }
}
