package com.iqiyi.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Every typed accessor reads and writes the "PushSharePreference" file.
 */
public class PushPrefs {
    public static boolean getBoolean2(Context context, String str, boolean z) {
        return getPrefs(context).getBoolean(str, z);
    }

    public static void setBoolean(Context context, String str, boolean z) {
        // commit() writes synchronously on the calling thread; the setters below do the same.
        getPrefs(context).edit().putBoolean(str, z).commit();
    }

    public static int getInt2(Context context, String str, int i) {
        return getPrefs(context).getInt(str, i);
    }

    public static void setInt(Context context, String str, int i) {
        getPrefs(context).edit().putInt(str, i).commit();
    }

    public static long getLong2(Context context, String str, long j) {
        return getPrefs(context).getLong(str, j);
    }

    public static void setLong(Context context, String str, long j) {
        getPrefs(context).edit().putLong(str, j).commit();
    }

    public static String getString2(Context context, String str, String str2) {
        return getPrefs(context).getString(str, str2);
    }

    public static void setString(Context context, String str, String str2) {
        getPrefs(context).edit().putString(str, str2).commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPrefsNamed(context, "PushSharePreference");
    }

    /**
     * A null or empty name falls back to the default shared preferences. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static SharedPreferences getPrefsNamed(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(str, Context.MODE_PRIVATE);
    }
}
