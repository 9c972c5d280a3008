/*
 * Robolectric shadow for WritableNativeMap that stores puts in the values and types maps inherited
 * from ShadowReadableNativeMap, so the readable shadow's getters see them. Each put goes through
 * one helper that writes both maps under the same key. Merging copies another map shadow's two
 * maps over this one's.
 */
package com.velreren.qyreact.testing;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Test stand-in for the C++ side of RN's writable map: each put keeps the value as the engine would (numbers as doubles). */
@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    /**
     * Writes both maps under one key, so a repeated key replaces its earlier value and type
     * together. A null value is typed Null regardless of the type passed, so putString("k", null)
     * reads back as Null.
     */
    private void put(String key, Object value, ReadableType type) {
        values.put(key, value);
        types.put(key, value == null ? ReadableType.Null : type);
    }

    @Implementation
    protected void putBoolean(String key, boolean value) {
        put(key, value, ReadableType.Boolean);
    }

    @Implementation
    protected void putDouble(String key, double value) {
        put(key, value, ReadableType.Number);
    }

    @Implementation
    protected void putInt(String key, int value) {
        // Stored as a double like putDouble, so putInt("n", 5) and putDouble("n", 5.0) leave the
        // same entry.
        put(key, (double) value, ReadableType.Number);
    }

    @Implementation
    protected void putNull(String key) {
        put(key, null, ReadableType.Null);
    }

    @Implementation
    protected void putString(String key, String value) {
        put(key, value, ReadableType.String);
    }

    @Implementation
    protected void putNativeMap(String key, WritableNativeMap value) {
        put(key, value, ReadableType.Map);
    }

    @Implementation
    protected void putNativeArray(String key, WritableNativeArray value) {
        put(key, value, ReadableType.Array);
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        // Reads the source's stored maps through its Robolectric shadow rather than through the
        // bridge API.
        ShadowReadableNativeMap from = Shadow.extract(source);
        // A key present in both maps takes the source's value and type, and keys found only here
        // are kept. Values and types are copied by two separate putAll calls, so they match
        // afterwards only if the source's two maps matched.
        values.putAll(from.values);
        types.putAll(from.types);
    }
}
