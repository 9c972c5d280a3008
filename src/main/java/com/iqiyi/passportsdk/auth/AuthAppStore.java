package com.iqiyi.passportsdk.auth;

import com.iqiyi.psdk.base.storage.SpHelper;

import org.json.JSONArray;

/**
 * The apps the user has authorised to sign in with this account (the server's otp_apps list);
 * save also keeps the list for the next start.
 */
public class AuthAppStore {

    private static volatile JSONArray apps = new JSONArray();

    public static void updateApps(JSONArray list, boolean save) {
        apps = list == null ? new JSONArray() : list;
        if (save) {
            SpHelper.putStringToSp("PSDK_AUTH_APPS", apps.toString(), "com.iqiyi.passportsdk.SharedPreferences");
        }
    }
}
