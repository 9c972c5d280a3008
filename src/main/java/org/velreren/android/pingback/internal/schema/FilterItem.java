/*
 * Holds one filter entry of an event, identified only by its string key, which is read from and
 * written to the JSON field "k". Equality and hash use the key alone, so two items with the same
 * key collapse into one entry when stored in a map.
 */
package org.velreren.android.pingback.internal.schema;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FilterItem {
    private String key;
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FilterItem.class != o.getClass()) return false;

        FilterItem that = (FilterItem) o;
        return TextUtils.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{key});
    }

    /**
     * Returns null only for null input; a missing "k" yields an empty key rather than null.
     */
    static FilterItem fromJson(JSONObject json) {
        FilterItem item = null;
        if (json != null) {
            item = new FilterItem();
            item.key = json.optString("k");
        }
        return item;
    }

    void writeJson(JSONStringer writer) throws JSONException {
        writer.object()
                .key("k").value(key)
                .endObject();
    }
}
