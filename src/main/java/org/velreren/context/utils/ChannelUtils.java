/*
 * Tells which distribution build is running from three sources: the channel meta-data value, the
 * package name and the leanback system feature. The channel value is read again from the package
 * manager on every isChannel call, with no caching. The package-name and TV checks are false for a
 * null context, and so is every channel check.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Which distribution of the app this is: the channel id of the manifest meta-data
 * "qiyi.channel" ("11", "5", "1070", ...), the package name for the PPS, Google Play and pad
 * builds, and the system feature for TV.
 */
public class ChannelUtils {

    public static boolean isChannel11(Context context) {
        return "11".equals(getChannel(context));
    }

    public static boolean isChannel5(Context context) {
        return "5".equals(getChannel(context));
    }

    public static boolean isChannel1070(Context context) {
        return "1070".equals(getChannel(context));
    }

    public static boolean isPps(Context context) {
        return context != null && context.getPackageName().startsWith("tv.pps");
    }

    public static boolean isGplay(Context context) {
        return context != null && context.getPackageName().contains(".gplay");
    }

    public static boolean isGpad(Context context) {
        return context != null && context.getPackageName().contains(".pad");
    }

    public static boolean isTvPlatform(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * A null context, an unknown package, absent meta-data or an absent key all give "", which
     * matches no channel id.
     */
    private static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get("qiyi.channel");
            // Android stores a numeric meta-data value such as 11 as an Integer, so String.valueOf
            // turns it into "11" for the comparisons above.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
