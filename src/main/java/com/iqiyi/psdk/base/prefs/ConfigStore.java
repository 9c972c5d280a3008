package com.iqiyi.psdk.base.prefs;

import android.content.Context;

import com.iqiyi.psdk.base.storage.SpHelper;

import org.json.JSONObject;

/** Keeps the SDK switches the passport server hands out (the mobile-login app key answer). */
public class ConfigStore {

    public static void saveConfig(Context context, JSONObject config) {
        if (config != null) {
            SpHelper.putStringToSp("PSDK_SERVER_CONFIG", config.toString(), "com.iqiyi.passportsdk.SharedPreferences");
        }
    }
}
