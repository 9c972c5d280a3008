/*
 * Gives answer parsers null-tolerant helpers for reading fields from a JSONObject, most of them
 * delegating to JsonUtils. Several helpers read the same way under different names (readString and
 * getString; readJsonObject, readJson and getJSONObject), so subclasses may use either spelling.
 */
package com.iqiyi.passportsdk.request;

import com.iqiyi.passportsdk.http.ResponseParser;
import com.iqiyi.passportsdk.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the SDK's answer parsers: null-safe reads of the answer's JSON.
 */
public abstract class BaseParser<T> implements ResponseParser<T> {

    protected String readString(JSONObject json, String key) {
        return JsonUtils.optString(json, key);
    }

    protected String getString(JSONObject json, String key) {
        return JsonUtils.optString(json, key);
    }

    /** The value, or defValue when the key is missing or the object is null. */
    protected String getString(JSONObject json, String key, String defValue) {
        // has() is checked first, so a missing key gives defValue even when optString would also
        // fall back; for {"a":1} key "a" gives "1" and key "b" gives defValue.
        return json == null || !json.has(key) ? defValue : json.optString(key, defValue);
    }

    protected int readInt(JSONObject json, String key) {
        return JsonUtils.optInt(json, key);
    }

    protected int readIntOrDefault(JSONObject json, String key, int defValue) {
        // Unlike readInt, the fallback is chosen by the caller; a missing key or a non-numeric
        // value gives defValue, while a numeric string such as "5" is converted to 5 by optInt.
        return json == null ? defValue : json.optInt(key, defValue);
    }

    protected JSONObject readJsonObject(JSONObject json, String key) {
        return JsonUtils.getJSONObject(json, key);
    }

    protected JSONObject readJson(JSONObject json, String key) {
        return JsonUtils.getJSONObject(json, key);
    }

    protected JSONObject getJSONObject(JSONObject json, String key) {
        return JsonUtils.getJSONObject(json, key);
    }

    protected JSONArray readJsonArray(JSONObject json, String key) {
        return JsonUtils.optJSONArray(json, key);
    }
}
