/*
 * Describes one event: its tag, a url string and an optional map of filters keyed by filter key,
 * converted to and from a JSON object with the fields t, url and nf. Schema calls fromJson and
 * writeJson when it reads and writes its events array.
 */
package org.velreren.android.pingback.internal.schema;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Representation of an event
 */
public class SchemaEvent {
    public String tag;
    public String url;
    public Map<String, FilterItem> filters;

    public Map<String, FilterItem> getFilters() {
        return filters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SchemaEvent.class != o.getClass()) return false;

        SchemaEvent that = (SchemaEvent) o;
        return TextUtils.equals(tag, that.tag)
                && TextUtils.equals(url, that.url)
                && (filters == that.filters || (filters != null && filters.equals(that.filters)));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{tag, url, filters});
    }

    /**
     * Missing fields become empty strings, and an event whose tag comes back empty is later
     * dropped by Schema.fromJson.
     */
    static SchemaEvent fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        SchemaEvent e = new SchemaEvent();
        e.tag = json.optString("t");
        e.url = json.optString("url");
        e.filters = parseFilters(json.optJSONArray("nf"));

        return e;
    }

    /**
     * Returns null, not an empty map, when nf is absent or empty; entries that are not objects are
     * skipped, and a repeated key keeps the last item.
     */
    private static Map<String, FilterItem> parseFilters(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return null;
        }
        int length = array.length();
        Map<String, FilterItem> filterItems = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FilterItem fi = FilterItem.fromJson(item);
            if (fi == null) {
                continue;
            }
            filterItems.put(fi.getKey(), fi);
        }
        return filterItems;
    }

    /**
     * nf is always written, as an empty array when filters is null or empty, so after a round trip
     * an empty map reads back as null and no longer compares equal.
     */
    void writeJson(JSONStringer writer) throws JSONException {
        writer.object()
                .key("t").value(tag)
                .key("url").value(url)
                .key("nf").array();
        if (filters != null && !filters.isEmpty()) {
            for (Map.Entry<String, FilterItem> entry : filters.entrySet()) {
                entry.getValue().writeJson(writer);
            }
        }
        writer.endArray().endObject();
    }
}
