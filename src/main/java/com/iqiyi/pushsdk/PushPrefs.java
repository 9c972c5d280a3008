/*
 * Static helpers that read and write booleans, ints, longs and strings in an app-private
 * preference file named PushSharePreference. Each setter uses commit, which writes synchronously
 * and blocks the calling thread until the write finishes. Each getter returns defValue when the
 * key is absent.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PushPrefs {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Every typed getter and setter routes through here, so changing this name moves all stored
     * push values to a different file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPrefsNamed(context, "PushSharePreference");
    }

    /**
     * A null or empty name falls back to the default shared preferences.
     */
    public static SharedPreferences getPrefsNamed(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
