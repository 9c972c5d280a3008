/*
 * Minimal contract for storing and reading strings by key.
 */
package org.velreren.android.network.share.ipv6.common;

/**
 * 存储器接口
 */
public interface KeyValueStorage {
    void put(String key, String value);
    String get(String key);
}
