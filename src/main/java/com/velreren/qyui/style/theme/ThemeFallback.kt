/*
 * Wraps a ThemeFallbackSource and passes on its source, which ThemeFallbackSource as written
 * returns as null, plus the default theme key read from ThemeStyleMap.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.res.ResMarker

class ThemeFallback {

    private var theme: ThemeFallbackSource? = ThemeFallbackSource()

    fun getSource(): ResMarker? = theme!!.getSource()

    /**
     * The theme key the style manager starts with.
     */
    fun defaultThemeKey(): String = ThemeStyleMap.defaultTheme

    class ThemeFallbackSource {

        fun getSource(): ResMarker? = null
    }

    companion object ThemeFallbackCompanion

}
