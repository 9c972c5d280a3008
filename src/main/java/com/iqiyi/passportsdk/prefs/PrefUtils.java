/*
 * Stores and reads values in one private SharedPreferences file under fixed key names, and every
 * setter and getter goes through the small helpers at the top, which reopen the file from the
 * given Context on each call. Writes use apply(), so they are queued and written to disk in the
 * background, while a getter called right after already sees the new value in memory. A null
 * Context makes every write do nothing and every read return "" or false, so a caller cannot tell
 * a missing context from a value that was never set.
 */
package com.iqiyi.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The api.Passport layer's preferences: device data, the renew bookkeeping and the cached user.
 */
public class PrefUtils {

    /**
     * Every key shares this one file name; changing it leaves all values stored under the old name
     * unreadable here.
     */
    private static final String SP_NAME = "passport_sdk_prefs";

    /**
     * Android returns the same SharedPreferences instance for the same name, so reopening on each
     * call does not lose pending edits.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        if (context != null) {
            // apply() reports no failure and returns before the disk write finishes.
            sp(context).edit().putString(key, value).apply();
        }
    }

    private static String get(Context context, String key) {
        // A key that was never set and a null context both give "", never null.
        return context == null ? "" : sp(context).getString(key, "");
    }

    public static void setEnableSSO(Context context, boolean enable) {
        if (context != null) {
            sp(context).edit().putBoolean("enable_sso", enable).apply();
        }
    }

    public static boolean getEnableSSO(Context context) {
        // Short-circuits on a null context and defaults to false when the flag was never stored.
        return context != null && sp(context).getBoolean("enable_sso", false);
    }

    public static void setAgentType(Context context, String value) {
        put(context, "agenttype", value);
    }

    public static void setPtid(Context context, String value) {
        put(context, "ptid", value);
    }

    public static void setDeviceId(Context context, String value) {
        put(context, "device_id", value);
    }

    public static void setDeviceName(Context context, String value) {
        put(context, "device_name", value);
    }

    public static void setDeviceType(Context context, String value) {
        put(context, "device_type", value);
    }

    public static void setDfp(Context context, String value) {
        put(context, "dfp", value);
    }

    public static String getDfp(Context context) {
        return get(context, "dfp");
    }

    public static void setIMEI(Context context, String value) {
        put(context, "imei", value);
    }

    public static String getIMEI(Context context) {
        return get(context, "imei");
    }

    public static void setMAC(Context context, String value) {
        put(context, "mac", value);
    }

    public static String getMAC(Context context) {
        return get(context, "mac");
    }

    public static void setUUID(Context context, String value) {
        put(context, "uuid", value);
    }

    public static String getUUID(Context context) {
        return get(context, "uuid");
    }

    public static void setLocalCookie(Context context, String value) {
        put(context, "local_cookie", value);
    }

    public static String getLocalCookie(Context context) {
        return get(context, "local_cookie");
    }

    /**
     * The value is stored exactly as given; no date format is checked or parsed here.
     */
    public static void setRenewDate(Context context, String value) {
        put(context, "renew_date", value);
    }

    public static String getRenewDate(Context context) {
        return get(context, "renew_date");
    }

    public static void setUid(Context context, String value) {
        put(context, "uid", value);
    }

    public static String getUid(Context context) {
        return get(context, "uid");
    }

    /**
     * The cached user is kept as one string; any structure inside it is up to the caller that
     * writes and reads it.
     */
    public static void setUserInfo(Context context, String value) {
        put(context, "user_info", value);
    }

    public static String getUserInfo(Context context) {
        return get(context, "user_info");
    }
}
