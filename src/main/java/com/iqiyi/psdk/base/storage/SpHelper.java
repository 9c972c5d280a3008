/*
 * Static helpers that reach two key-value stores with the context from AppContext. getString,
 * saveString and remove go through the AppProxy instance. The other methods go through
 * SharedPrefs, either with an explicit spPath or, for two-argument putString, without one.
 */
package com.iqiyi.psdk.base.storage;

import com.iqiyi.psdk.base.AppContext;

import org.velreren.basecore.data.proxy.AppProxy;
import org.velreren.basecore.util.SharedPrefs;

public class SpHelper {

    /**
     * This reads the AppProxy store that saveString writes and remove clears.
     */
    public static String getString(String key, String defValue) {
        return AppProxy.getInstance(AppContext.getContext()).getString(key, defValue);
    }

    /**
     * Read the value back with getStringFromSp using the same key and spPath.
     */
    public static void putStringToSp(String key, String value, String spPath) {
        SharedPrefs.putString(AppContext.getContext(), key, value, spPath);
    }

    public static void saveString(String key, String value) {
        AppProxy.getInstance(AppContext.getContext()).putString(key, value);
    }

    public static String getStringFromSp(String key, String defValue, String spPath) {
        return SharedPrefs.getString(AppContext.getContext(), key, defValue, spPath);
    }

    /**
     * putInt/getInt, putBoolean/getBoolean and putLong/getLong pair the same way, through
     * SharedPrefs with a matching spPath.
     */
    public static void putInt(String key, int value, String spPath) {
        SharedPrefs.putInt(AppContext.getContext(), key, value, spPath);
    }

    public static int getInt(String key, int defValue, String spPath) {
        return SharedPrefs.getInt(AppContext.getContext(), key, defValue, spPath);
    }

    public static void putBoolean(String key, boolean value, String spPath) {
        SharedPrefs.putBoolean(AppContext.getContext(), key, value, spPath);
    }

    public static boolean getBoolean(String key, boolean defValue, String spPath) {
        return SharedPrefs.getBoolean(AppContext.getContext(), key, defValue, spPath);
    }

    public static void putLong(String key, long value, String spPath) {
        SharedPrefs.putLong(AppContext.getContext(), key, value, spPath);
    }

    public static long getLong(String key, long defValue, String spPath) {
        return SharedPrefs.getLong(AppContext.getContext(), key, defValue, spPath);
    }


    /**
     * This writes through SharedPrefs, not AppProxy, so it is a different path from the one
     * getString reads.
     */
    public static void putString(String key, String value) {
        SharedPrefs.putString(AppContext.getContext(), key, value);
    }

    /**
     * This removes only from the AppProxy store.
     */
    public static void remove(String key) {
        AppProxy.getInstance(AppContext.getContext()).remove(key);
    }
}
