package com.iqiyi.commom.log;

import android.content.Context;
import android.os.Build;

/**
 * Writes the user-agent line of the push SDK (package, version, device) to the log once per process.
 */
public class UALogHelper {

    private static volatile boolean inited = false;

    public static void init(Context context) {
        if (inited || context == null) {
            return;
        }
        inited = true;
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no package info: the version stays empty
        }
        LogUtils2.info("UALogHelper", "ua: " + context.getPackageName() + "/" + version
                + " (" + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")");
    }
}
