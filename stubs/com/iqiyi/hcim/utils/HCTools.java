package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the IM SDK's set-up checks (not in this project): logs each permission the app does
 * not hold and each broadcast action no receiver of the app handles.
 */
public class HCTools {
    public static void checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                L.e("missing permission " + permission);
            }
        }
    }

    public static void checkReceivers(Context context, String[] actions) {
        for (String action : actions) {
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                L.e("no receiver for " + action);
            }
        }
    }
}
