/*
 * Null-safe reads and writes for org.json values. A missing object, key or index gives a fixed
 * empty value: "" for strings, 0 for numbers, the given default for booleans, and null for objects
 * and arrays. Many names delegate to one reader each (optString, optInt, getJSONObject,
 * optJSONArray), so changing a reader changes every alias that calls it.
 */
package com.iqiyi.passportsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Null-safe reads and writes of org.json values: a missing object or key gives the empty value.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return optString(json, key);
    }

    /**
     * Checking isNull also covers a key whose value is JSON null, so the caller gets "" and not a
     * "null" string.
     */
    public static String optString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        // A number or boolean value comes back as its text, for example {"n":12} gives "12".
        return json.optString(key, "");
    }

    public static String readString(JSONObject json, String key) {
        return optString(json, key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return optString(json, key);
    }

    public static String getStringValue(JSONObject json, String key) {
        return optString(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return optInt(json, key);
    }

    public static int optInt(JSONObject json, String key) {
        // org.json's optInt gives 0 for a missing key or a value it cannot turn into an int, so 0
        // cannot tell "absent" from a real zero.
        return json == null ? 0 : json.optInt(key);
    }

    public static int readInt(JSONObject json, String key) {
        return optInt(json, key);
    }

    public static long optLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        return json == null ? defValue : json.optBoolean(key, defValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        return getBoolean(json, key, defValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // Gives null when the key is missing or its value is not an object, for example a string.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject readJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject readObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject optJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject readObject(JSONArray array, int index) {
        return optJSONObject(array, index);
    }

    public static JSONObject readJsonObjectAt(JSONArray array, int index) {
        return optJSONObject(array, index);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONArray readArray(JSONObject json, String key) {
        return optJSONArray(json, key);
    }

    public static JSONArray optJSONArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    public static void put(JSONObject json, String key, Object value) {
        // A null object or key does nothing at all and raises no error.
        if (json == null || key == null) {
            return;
        }
        try {
            // org.json removes the key when value is null, and throws for a non-finite double such
            // as NaN; that exception is only logged.
            json.put(key, value);
        } catch (JSONException e) {
            L.error("JsonUtils", e.toString());
        }
    }

    public static void put(JSONObject json, String key, JSONObject value) {
        // The cast to Object sends the call to the general put, so this overload does not call
        // itself.
        put(json, key, (Object) value);
    }

    public static Map<String, String> parseToMap(String jsonStr) {
        Map<String, String> map = new HashMap<>();
        try {
            // A null or malformed string fails here, before any key is read, so the caller gets an
            // empty map.
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested values are flattened to their text, for example {"a":1,"b":{"c":2}} gives
                // a="1" and b="{\"c\":2}".
                map.put(key, json.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            L.error("JsonUtils", String.valueOf(e));
        }
        return map;
    }
}
