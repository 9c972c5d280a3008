/*
 * Insertion-ordered map from names to values with typed getters. Each getter converts the stored
 * value through ValueConverter and falls back to a default when the conversion gives null.
 * toString encodes the entries with QsonEncoder, and toJSONObject hands the same map to an
 * org.json JSONObject.
 */
package com.velreren.qson.assist;

import com.velreren.qson.encoder.QsonEncoder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class QsonObject {
    /**
     * LinkedHashMap keeps insertion order, and names(), keys() and the encoder's output all follow
     * that order.
     */
    private final Map<String, Object> entries;

    String checkName(String name) throws QSONException {
        if (name != null) {
            return name;
        }
        throw new QSONException("Names must be non-null");
    }

    public QsonObject() {
        this.entries = new LinkedHashMap();
    }

    public QsonObject put(String name, Object value) throws QSONException {
        // A null value removes the name instead of being stored, and no put method stores null, so
        // the map never holds a null value; the name is not checked on this path.
        if (value == null) {
            this.entries.remove(name);
            return this;
        }
        // Number values go through ValueConverter.checkDouble before the name check; putInt and
        // putLong skip that step.
        if (value instanceof Number) {
            ValueConverter.checkDouble(((Number) value).doubleValue());
        }
        this.entries.put(checkName(name), value);
        return this;
    }

    public QsonObject putDouble(String name, double value) throws QSONException {
        checkName(name);
        ValueConverter.checkDouble(value);
        this.entries.put(name, Double.valueOf(value));
        return this;
    }

    public QsonObject putInt(String name, int value) throws QSONException {
        this.entries.put(checkName(name), Integer.valueOf(value));
        return this;
    }

    public QsonObject putLong(String name, long value) throws QSONException {
        this.entries.put(checkName(name), Long.valueOf(value));
        return this;
    }

    public int size() {
        return this.entries.size();
    }

    public Set<String> names() {
        // Returns the map's live key set view rather than a copy, so removing a name through it
        // removes the entry.
        return this.entries.keySet();
    }

    public Iterator<String> keys() {
        return this.entries.keySet().iterator();
    }

    public Object getObject(String name) {
        return this.entries.get(name);
    }

    public String getString(String name) {
        // Falls back to the empty string when the converted value is null; the int and long
        // variants below fall back to 0.
        return getString(name, "");
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public long getLong(String name) {
        return getLong(name, 0);
    }

    /**
     * Each two-argument getter converts the stored value through ValueConverter and returns the
     * fallback whenever that conversion gives null.
     */
    public double getDouble(String name, double fallback) {
        Double d = ValueConverter.toDouble(getObject(name));
        return d != null ? d.doubleValue() : fallback;
    }

    public String getString(String name, String fallback) {
        String s = ValueConverter.toString(getObject(name));
        return s != null ? s : fallback;
    }

    public int getInt(String name, int fallback) {
        Integer ret = ValueConverter.toInteger(getObject(name));
        return ret != null ? ret.intValue() : fallback;
    }

    public long getLong(String name, long fallback) {
        Long ret = ValueConverter.toLong(getObject(name));
        return ret != null ? ret.longValue() : fallback;
    }

    public String toString() {
        // Encodes the entries map itself rather than this object, so the encoder takes its plain
        // Map path.
        return new String(QsonEncoder.create().encode(this.entries));
    }

    public JSONObject toJSONObject() {
        return new JSONObject(this.entries);
    }
}
