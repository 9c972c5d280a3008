/*
 * Looks themes up by name in a ResManager and casts the resource's result to Theme, so a missing
 * resource gives a null theme.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.res.ResManager
import com.velreren.qyui.util.Logger
import java.util.concurrent.ConcurrentHashMap

object ThemeLoader {

    private val themeStore: ResManager = ResManager()

    private val fallbacks: ConcurrentHashMap<String, ThemeFallback>

    init {
        fallbacks = ConcurrentHashMap(2)
    }

    fun loadTheme(name: String, fallback: Boolean): Theme? {
        val res = themeStore.getRes(name)
        val theme = res?.result as Theme?
        if (!fallback) {
            return theme
        }
        // Reached only with fallback true: it logs, then asks the fallback registered under name
        // for its source, and the theme it looked up is returned either way.
        if (theme == null) {
            Logger.log("Res_ThemeLoader", "onFallBack....")
            fallbacks[name]?.getSource()
        }
        return theme
    }
}
