package com.velreren.qyreact.testing;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * Test stand-in for the C++ side of RN's native maps (libreactnativejni does not load on the JVM):
 * the map's entries live here, and the RN class's own Java code reads them. Used with its three
 * siblings, as {@link JsBridge} says.
 */
@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {

    final HashMap<String, Object> values = new HashMap<>();
    final HashMap<String, ReadableType> types = new HashMap<>();

    @Implementation
    protected HashMap<String, Object> getLocalMap() {
        return values;
    }

    @Implementation
    protected HashMap<String, ReadableType> getLocalTypeMap() {
        return types;
    }
}
