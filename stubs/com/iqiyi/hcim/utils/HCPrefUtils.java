package com.iqiyi.hcim.utils;

import android.content.Context;

/**
 * Stand-in for the IM SDK's prefs (not in this project): the signed-in user's id, empty when none.
 */
public class HCPrefUtils {
    public static String getUid(Context context) {
        return context.getSharedPreferences("hcim_prefs", 0).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        context.getSharedPreferences("hcim_prefs", 0).edit().putString("uid", uid).apply();
    }
}
