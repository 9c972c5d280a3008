/*
 * Checks whether a package is installed by asking PackageManager for its info. A null or empty
 * name, a null context or manager, or any exception such as NameNotFoundException gives false.
 * isAlipayInstalled applies this to one fixed package name.
 */
package com.iqiyi.basepay.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isAlipayInstalled(Context context) {
        return isPackageInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (pkg == null || context == null || CommonUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null) {
                return false;
            }

            PackageInfo info = manager.getPackageInfo(pkg, 0);
            if (info == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
