package com.velreren.qyui.core

/**
 * Both returns are typed V, so whether null is allowed depends on the type argument.
 */
interface Cache<K, V> {
    fun put(key: K, value: V): V
    fun get(key: K): V
}
