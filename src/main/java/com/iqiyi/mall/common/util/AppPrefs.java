/*
 * Process-wide access to one private SharedPreferences file, opened once when the lazily created
 * singleton is first requested. Reads return the stored value or the caller's default; writes and
 * removals use apply, which updates memory at once and saves to disk in the background.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.mall.common.base.FFBaseApplication;

public class AppPrefs {
    protected static final String PERFS_NAME = "ff_prefres";

    protected SharedPreferences sharedPreferences;

    public static AppPrefs getInstance() {
        return AppPrefs.InstanceHolder.INSTANCE;
    }

    /**
     * The Boolean default is unboxed, so passing null throws NullPointerException; putBoolean has
     * the same rule for its value.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return this.sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.sharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.sharedPreferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return this.sharedPreferences.getString(key, defaultValue);
    }


    public void putBoolean(String key, Boolean value) {
        this.sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        this.sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        this.sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        this.sharedPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        // Skips opening an editor when the key is absent.
        if (this.sharedPreferences.contains(key)) {
            this.sharedPreferences.edit().remove(key).apply();
        }
    }


    /**
     * The JVM initialises this holder once, on the first getInstance call, even with concurrent
     * callers.
     */
    private static final class InstanceHolder {
        private static final AppPrefs INSTANCE = new AppPrefs();
    }

    private AppPrefs() {
        // Requires FFBaseApplication.getInstance() to be ready before the first getInstance call.
        this.sharedPreferences = FFBaseApplication.getInstance().getSharedPreferences(PERFS_NAME, Context.MODE_PRIVATE);
    }
}
