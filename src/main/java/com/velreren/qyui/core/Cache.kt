package com.velreren.qyui.core

/**
 * Both return null when the key had no value.
 */
interface Cache<K, V> {
    fun put(key: K, value: V): V?
    operator fun get(key: K): V?
}
