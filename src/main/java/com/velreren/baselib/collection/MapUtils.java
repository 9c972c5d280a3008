/*
 * Reads a map value with the null check built in. A null map reads as null, the same as a missing
 * key or a key mapped to null.
 */
package com.velreren.baselib.collection;

import java.util.Map;

/**
 * Null-safe map reads.
 */
public class MapUtils {

    public static <K, V> V getValue(Map<K, V> map, K key) {
        return map == null ? null : map.get(key);
    }
}
