/*
 * Stores strings in the app's private SharedPreferences file named default. Each put writes on a
 * new background thread, and get reads synchronously.
 */
package org.velreren.android.network.share.ipv6.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences实现的存储器
 */
public class SharedPreferencesStorage implements KeyValueStorage {
    private Context context;

    public SharedPreferencesStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void put(final String key, final String value) {
        // Each put starts its own thread and returns at once. A get right after a put may still
        // see the old value, and concurrent puts may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        }, "IPv6DefaultStorage").start();
    }

    @Override
    public String get(String key) {
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return  preferences.getString(key, "");
    }
}
