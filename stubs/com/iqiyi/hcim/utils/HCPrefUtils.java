package com.iqiyi.hcim.utils;

import android.content.Context;

/**
 * Stand-in for the IM SDK's prefs (not in this project): the signed-in user's id (empty when none) and
 * the IM server addresses known as verified and as last used (JSON arrays).
 */
public class HCPrefUtils {
    public static String getUid(Context context) {
        return context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
    }

    public static String getVerifiedIpArray(Context context) {
        return context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).getString("verified_ips", "");
    }

    public static void setVerifiedIpArray(Context context, String array) {
        context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).edit().putString("verified_ips", array).apply();
    }

    public static String getCachedIpArray(Context context) {
        return context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).getString("cached_ips", "");
    }

    public static void setCachedIpArray(Context context, String array) {
        context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE).edit().putString("cached_ips", array).apply();
    }
}
