/*
 * Reads and writes string entries in one private preferences file, opened by name from the given
 * context on each call; a null context makes contains return false and the writes do nothing.
 */
package com.iqiyi.basepay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay SDK's own shared preferences.
 */
public class PreferenceUtils {

    /**
     * Changing this name points every call at a new, empty file.
     */
    private static final String NAME = "basepay_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return context != null && prefs(context).contains(key);
    }

    /**
     * Written at once when sync is true, else in the background.
     */
    public static void put(Context context, String key, String value, boolean sync) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        if (sync) {
            // commit blocks until the entry is on disk; apply changes memory now and writes later,
            // so a read right after sees the new value either way.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void remove(Context context, String key, boolean sync) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit().remove(key);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
