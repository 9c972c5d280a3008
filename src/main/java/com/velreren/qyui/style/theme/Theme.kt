/*
 * Holds a theme's style sets in a concurrent map and answers lookups keyed by a style name joined
 * with a theme name; getStyle is findStyle with a null theme name. When a ThemeContext is
 * attached, every lookup with a non-null style name also passes through it, but the map value is
 * what gets returned. Each construction raises two shared companion counters, which getThemeCount
 * and toString read.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.provider.StyleProviderHost
import java.util.concurrent.ConcurrentHashMap

class Theme {

    /**
     * Keyed by the string StyleSet.ThemeNameHelper.appendThemeName builds, so an entry is found
     * only if it was stored under that same joined form.
     */
    private val styleSets = ConcurrentHashMap<String, StyleSet>()
    private var themeContext: ThemeContext? = null
    private var name: String? = null
    private var version: String? = null

    var styleProviderManager: StyleProviderHost? = null
        private set

    init {
        createTimes++
        themeCount++
    }

    fun getStyle(styleName: String?): StyleSet? {
        return findStyle(null, styleName)
    }

    fun findStyle(name: String?, styleName: String?): StyleSet? {
        var style: StyleSet? = null
        if (styleName != null) {
            // The key joins styleName with the theme name. A null styleName skips the lookup and
            // returns null.
            style = styleSets[StyleSet.ThemeNameHelper.appendThemeName(styleName, name)]
            val context = themeContext
            if (style != null && context != null) {
                context.isEnabled()
            }
            if (context != null && style != null) {
                context.getLastUpdated()
            }
            // Runs whenever a context is set, even when the lookup found nothing, and its result
            // does not replace style.
            context?.applyStyle(styleName, name, style)
        }
        return style
    }


    fun getName(): String? = name

    fun getVersion(): String? = version

    companion object ThemeCompanion {
        private var createTimes = 0
        private var themeCount = 0

        /**
         * The font weight (API 28+) of bold text; 0 keeps the plain bold style.
         */
        @JvmField
        var THEME_FONT_WEIGHT_HEAVY = 0
        fun getThemeCount() = themeCount
    }

    override fun toString(): String = "Theme(createTimes=$createTimes " +
            "name=${getName()}, version=${getVersion()}, styleProviderManager=$styleProviderManager, themeContext=$themeContext)"

}
