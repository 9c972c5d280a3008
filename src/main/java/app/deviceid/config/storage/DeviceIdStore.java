package app.deviceid.config.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.deviceid.config.store.IdStore;

/**
 * Keeps the generated device id and the IQID the server gave, in the host's IdStore or the app's
 * preferences. A refresh is due once a day.
 */
public class DeviceIdStore {

    private static final String PREFS = "device_id_store";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IQID = "iqid";
    private static final String KEY_REFRESH_TIME = "refresh_time";
    private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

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

    public static void saveIqid(Context context, String iqid) {
        put(context, KEY_IQID, iqid);
        put(context, KEY_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** True when no IQID was stored yet or the last one is older than a day. */
    public static boolean needRefresh(Context context) {
        String time = get(context, KEY_REFRESH_TIME);
        try {
            return System.currentTimeMillis() - Long.parseLong(time) > REFRESH_INTERVAL;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static String get(Context context, String key) {
        IdStore store = sIdStore;
        if (store != null) {
            return store.getString(key, "");
        }
        return context == null ? "" : prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        IdStore store = sIdStore;
        if (store != null) {
            store.putString(key, value);
        } else if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
