/*
 * Tells whether the app holds a runtime permission. A null context or a null permission counts as
 * not granted.
 */
package com.velreren.baselib.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context != null && permission != null
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
