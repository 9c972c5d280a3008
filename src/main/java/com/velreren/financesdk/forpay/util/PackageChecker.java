/*
 * Compares the application package name from a Context with AppConstants.packageName and returns
 * whether they match. A null Context counts as a match and returns true.
 */
package com.velreren.financesdk.forpay.util;

import android.content.Context;

import com.velreren.financesdk.forpay.config.AppConstants;

/**
 * Describe ： Package Checker Util
 */

public class PackageChecker {

    /**
     * 检查是否是自己的包名
     */
    public static boolean isOwnPackage(Context context) {
        if (context == null) {
            return true;
        }
        String packageName = context.getApplicationInfo().packageName;
        return (AppConstants.packageName.equals(packageName));
    }
}
