package com.velreren.qyreact.testing;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test stand-in for the C++ side of RN's native arrays (no JNI on the JVM): the items live here. */
@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray {

    final List<Object> items = new ArrayList<>();
    final List<ReadableType> types = new ArrayList<>();

    @Implementation
    protected Object[] getLocalArray() {
        return items.toArray();
    }

    @Implementation
    protected ReadableType[] getLocalTypeArray() {
        return types.toArray(new ReadableType[0]);
    }
}
