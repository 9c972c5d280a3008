/*
 * A Cache of themes by name that sends put and get to delegate when one is set and otherwise to
 * its own ConcurrentHashMap.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.core.Cache
import java.util.concurrent.ConcurrentHashMap

object ThemeRegistry : Cache<String, Theme> {

    private var delegate: Cache<String, Theme>? = null

    private val themes = ConcurrentHashMap<String, Theme>(1)

    override fun put(key: String, theme: Theme): Theme? {
        val cache = delegate
        return if (cache != null) cache.put(key, theme) else themes.put(key, theme)
    }

    /**
     * Only get locks on the registry object; put does not take that lock.
     */
    override fun get(key: String): Theme? = synchronized(this) {
        val cache = delegate
        if (cache != null) cache.get(key) else themes[key]
    }
}
