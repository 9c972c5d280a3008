/*
 * Each getter returns the default, or null for object and array reads, when the JSONObject itself
 * is null. Otherwise it defers to the org.json opt methods, which also fall back when the key is
 * missing or its value cannot be converted.
 */
package org.velreren.android.network.share.ipv6.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from a JSON object, with defaults.
 */
public class JsonUtils {

    /**
     * A string value such as "12" is coerced by optInt to 12.
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        return json == null ? defaultValue : json.optDouble(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
