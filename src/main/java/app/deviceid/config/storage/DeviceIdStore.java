/*
 * Persists the device id, the IQID with its request interval, last request time and refresh flag,
 * and the OAID JSON, each as a string under a fixed key. Every accessor goes through get and put,
 * which use the IdStore given to setIdStore when there is one and otherwise the app's private
 * preferences file. Numbers are stored as decimal text and parsed back by getLong, so an absent or
 * malformed value reads as 0. Values written to the preferences are not seen once an IdStore is
 * set, since reads then no longer fall back to them.
 */
package app.deviceid.config.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.deviceid.config.store.IdStore;

/**
 * Keeps the ids of the device: the generated device id, the IQID the server gave with its request
 * interval and refresh flag, and the OAID record; in the host's IdStore or the app's preferences.
 */
public class DeviceIdStore {

    private static final String PREFS = "device_id_store";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IQID = "iqid";
    private static final String KEY_INTERVAL = "iqid_interval";
    private static final String KEY_LAST_REQUEST = "iqid_last_request";
    private static final String KEY_REFRESH = "iqid_refresh";
    private static final String KEY_OAID_JSON = "oaid_json";

    /**
     * Volatile so a store set on one thread is seen by the others; get and put copy it into a
     * local so one call uses a single store throughout.
     */
    private static volatile IdStore sIdStore;

    public static void setIdStore(IdStore idStore) {
        sIdStore = idStore;
    }

    public static String getDeviceId(Context context) {
        return get(context, KEY_DEVICE_ID);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        put(context, KEY_DEVICE_ID, deviceId);
    }

    public static String getIqid(Context context) {
        return get(context, KEY_IQID);
    }

    public static void saveQyid(Context context, String iqid) {
        put(context, KEY_IQID, iqid);
    }

    public static int getInterval(Context context) {
        // Saved from an int by saveInterval, so narrowing the parsed long back to int keeps the
        // value; an absent interval reads as 0.
        return (int) getLong(context, KEY_INTERVAL);
    }

    public static void saveInterval(Context context, int hours) {
        put(context, KEY_INTERVAL, String.valueOf(hours));
    }

    public static long getLastRequestTime(Context context) {
        return getLong(context, KEY_LAST_REQUEST);
    }

    public static void saveLastRequestTime(Context context, long time) {
        put(context, KEY_LAST_REQUEST, String.valueOf(time));
    }

    public static void saveRefresh(Context context, int refresh) {
        put(context, KEY_REFRESH, String.valueOf(refresh));
    }

    /** Whether the server asked for the IQID to be fetched again (refresh flag 1). */
    public static boolean isNeedRefreshQyid(Context context) {
        // Only the stored text "1" counts; an absent flag parses as 0, and "0" or any other number
        // gives false.
        return getLong(context, KEY_REFRESH) == 1;
    }

    public static boolean needRefresh(Context context) {
        return isNeedRefreshQyid(context);
    }

    public static String getOaidJson(Context context) {
        return get(context, KEY_OAID_JSON);
    }

    public static void saveOaidJson(Context context, String json) {
        put(context, KEY_OAID_JSON, json);
    }

    private static long getLong(Context context, String key) {
        try {
            // get returns "" for an absent key, and parsing "" throws, so a missing or non-numeric
            // value comes back as 0.
            return Long.parseLong(get(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String get(Context context, String key) {
        IdStore store = sIdStore;
        if (store != null) {
            return store.getString(key, "");
        }
        // With no IdStore and no context there is nowhere to read from, so every key reads as "".
        return context == null ? "" : prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        IdStore store = sIdStore;
        if (store != null) {
            store.putString(key, value);
        } else if (context != null) {
            // apply() saves in the background without reporting failure; with no IdStore and a
            // null context the value is dropped without notice.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
