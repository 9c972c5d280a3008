/*
 * A process-wide singleton that reads and writes through SharedPrefs using the most recently
 * supplied context. getInstance creates the instance once, using double-checked locking on a
 * volatile field. Each later non-null context replaces the stored one, while a null keeps the
 * previous one. Calls made before any context was given pass a null context on to SharedPrefs.
 */
package org.velreren.basecore.data.proxy;

import android.content.Context;

import org.velreren.basecore.util.SharedPrefs;

/**
 * The app's key-value data, kept in the default preference store ("default_sharePreference",
 * the store SharedPrefs' short forms use).
 */
public class AppProxy {

    private static final String SP_NAME = "default_sharePreference";

    private static volatile AppProxy sInstance;

    private volatile Context context;

    public static AppProxy getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppProxy.class) {
                if (sInstance == null) {
                    sInstance = new AppProxy();
                }
            }
        }
        if (context != null) {
            sInstance.context = context;
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return SharedPrefs.getString(context, key, defValue);
    }

    public void putString(String key, String value) {
        SharedPrefs.putString2(context, key, value);
    }

    public void remove(String key) {
        // Only remove names the store explicitly. The getter and setter rely on SharedPrefs' forms
        // that take no store name.
        SharedPrefs.remove(context, key, SP_NAME);
    }
}
