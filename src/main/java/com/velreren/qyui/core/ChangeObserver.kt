package com.velreren.qyui.core

/**
 * 改变观察者
 */
interface ChangeObserver<T> {
    /**
     * Called when the observed value changes.
     */
    fun onChange(t: T) {
    }
}
