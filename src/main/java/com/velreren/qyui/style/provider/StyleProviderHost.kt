/*
 * Exposes a StyleProvider2, loads a style by key, and adds or removes ChangeObserver listeners for
 * that provider.
 */
package com.velreren.qyui.style.provider

import com.velreren.qyui.core.ChangeObserver

/**
 * StyleProvider宿主
 */
interface StyleProviderHost {
    val provider: StyleProvider2
    fun loadStyle(key: String)
    fun addListener(iface: ChangeObserver<StyleProvider2>)
    fun removeListener(iface: ChangeObserver<StyleProvider2>)
}
