/*
 * Robolectric shadow for WritableNativeArray that records pushed values in the items and types
 * lists inherited from ShadowReadableNativeArray, so reads through the readable shadow see what
 * was pushed. Every push goes through one helper that appends the value and its type together,
 * which keeps the two lists the same length.
 */
package com.velreren.qyreact.testing;

import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test stand-in for the C++ side of RN's writable array: each push keeps the value as the engine would. */
@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

    /**
     * Appends to both parallel lists at once, so index i in items always matches index i in types.
     * A null value is typed Null whatever type the caller passed, so pushString(null) reads back
     * as Null.
     */
    private void push(Object value, ReadableType type) {
        items.add(value);
        types.add(value == null ? ReadableType.Null : type);
    }

    @Implementation
    protected void pushNull() {
        push(null, ReadableType.Null);
    }

    @Implementation
    protected void pushBoolean(boolean value) {
        push(value, ReadableType.Boolean);
    }

    @Implementation
    protected void pushDouble(double value) {
        push(value, ReadableType.Number);
    }

    @Implementation
    protected void pushInt(int value) {
        // Stored as a double, the same boxed type pushDouble stores, so both read back alike:
        // pushInt(3) keeps 3.0.
        push((double) value, ReadableType.Number);
    }

    @Implementation
    protected void pushString(String value) {
        push(value, ReadableType.String);
    }

    @Implementation
    protected void pushNativeArray(WritableNativeArray value) {
        // The nested array object itself is appended, not a copy of its contents.
        push(value, ReadableType.Array);
    }

    @Implementation
    protected void pushNativeMap(WritableNativeMap value) {
        push(value, ReadableType.Map);
    }
}
