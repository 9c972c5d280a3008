/*
 * Models a parsed event schema: a data version, a map from event tag to SchemaEvent, and extra
 * fields recording the app version, test mode and format revision it was saved under. fromJson
 * builds it from a server or cache payload, handing each event to SchemaEvent, and toJson writes
 * the same layout back so a saved schema can be read again. mergeFrom applies a partial update
 * onto an existing instance, and buildEmpty produces a placeholder payload with no events.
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
import org.velreren.android.pingback.internal.log.PingbackLogger;

/**
 * Schema class represents whole data structure.
 */
public class Schema {
    String code;
    String version;
    String extVersion = "";
    /**
     * Keyed by event tag; fromJson stores no entry with an empty tag and keeps the last event when
     * a tag repeats.
     */
    Map<String, SchemaEvent> events;
    boolean testFlag = false;
    String schemaVersion = "";

    public SchemaEvent getEvent(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        if (events == null || events.isEmpty()) {
            return null;
        }
        return events.get(tag);
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    /**
     * Equality covers only version and events, ignoring code, extVersion, testFlag and
     * schemaVersion, and a null map equals only another null map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Schema.class != o.getClass()) return false;

        Schema schema = (Schema) o;
        return TextUtils.equals(version, schema.version)
                && (events == schema.events || (events != null && events.equals(schema.events)));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{version, events});
    }

    /**
     * Does nothing when other is null or has no events, so version is also left unchanged in that
     * case. Otherwise version is taken from other and events with matching tags are replaced; when
     * this has no events it adopts other's map object itself rather than copying it.
     */
    void mergeFrom(Schema other) {
        if (other == null || other.events == null || other.events.isEmpty()) {
            return;
        }
        this.version = other.version;
        if (this.events == null || this.events.isEmpty()) {
            this.events = other.events;
        } else {
            this.events.putAll(other.events);
        }
    }

    /**
     * Expects a non-null root. Returns null for code E9999, a missing data object or an empty
     * events array, so callers treat all three cases as having no schema.
     */
    static Schema fromJson(JSONObject root) {
        String code = root.optString("code");
        if ("E9999".equals(code)) {
            PingbackLogger.info("SchemaManager", "Parsing ignored data!");
            return null;
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONArray eventsJson = data.optJSONArray("e");
        // There's no events, no need for build a schema object.
        if (eventsJson == null || eventsJson.length() <= 0) {
            return null;
        }

        Schema schema = new Schema();
        schema.code = code;
        schema.version = data.optString("v");
        int length = eventsJson.length();
        schema.events = new HashMap<>(length);

        for (int i = 0; i < length; i++) {
            SchemaEvent se = SchemaEvent.fromJson(eventsJson.optJSONObject(i));
            if (se == null || TextUtils.isEmpty(se.tag)) {
                continue;
            }
            schema.events.put(se.tag, se);
        }

        JSONObject ext = root.optJSONObject("ext");
        if (ext != null) {
            // When ext is absent the defaults stay, and the resulting empty schema_v makes the
            // loader treat the schema as stale.
            schema.extVersion = ext.optString("bv", "");
            schema.testFlag = ext.optBoolean("test", false);
            schema.schemaVersion = ext.optString("schema_v", "");
        }
        return schema;
    }

    /**
     * Events are written in map iteration order, and ext is always emitted with empty strings in
     * place of nulls; on a JSON error the result is null.
     */
    public String toJson() {
        try {
            JSONStringer writer = new JSONStringer()
                    .object()
                    .key("code").value(code)
                    .key("data").object()
                    .key("v").value(version)
                    .key("e").array();

            if (events != null && !events.isEmpty()) {
                for (Map.Entry<String, SchemaEvent> entry : events.entrySet()) {
                    SchemaEvent e = entry.getValue();
                    if (e == null) {
                        continue;
                    }
                    e.writeJson(writer);
                }
            }

            return writer.endArray()
                    .endObject()
                    .key("ext").object()
                    .key("bv").value(extVersion == null ? "" : extVersion)
                    .key("test").value(testFlag)
                    .key("schema_v").value(schemaVersion == null ? "" : schemaVersion)
                    .endObject()
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With data left empty and schema_v absent, reading this payload back through fromJson yields
     * null whatever code is passed, because no events array exists.
     */
    static String buildEmpty(final String code, String extVersion, boolean testFlag) {
        try {
            return new JSONStringer().object()
                    .key("code").value(code)
                    .key("data").object()
                    .endObject()
                    .key("ext").object()
                    .key("bv").value(extVersion == null ? "" : extVersion)
                    .key("test").value(testFlag)
                    .endObject()
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            PingbackLogger.error("SchemaManager", e);
            return null;
        }
    }
}
