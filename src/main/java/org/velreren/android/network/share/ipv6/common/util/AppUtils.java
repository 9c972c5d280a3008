package org.velreren.android.network.share.ipv6.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version, for config requests.
 */
public class AppUtils {

    /** The installed version name, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }
}
