/*
 * Keeps one default StyleManager plus one per other theme key, each owning a Theme whose style
 * provider manager loads the style mapped to it. getInstance builds the default lazily with
 * double-checked locking. getInstanceForTheme routes the fallback's default key to it and
 * otherwise finds or creates a per-key instance under the class lock. setThemeStyleName rewrites
 * the shared styleNames mapping and reloads the style, while getColor, getStyleName and
 * getRenderManager read through the default instance.
 */
package com.velreren.qyui.style.render.cache

import android.content.Context
import com.velreren.qyui.core.Cache
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.css.Color
import com.velreren.qyui.style.render.manager.BaseViewRenderManager
import com.velreren.qyui.style.render.manager.ViewRenderManagerRetriever
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.style.theme.ThemeFallback
import com.velreren.qyui.style.theme.ThemeLoader
import com.velreren.qyui.style.theme.ThemeRegistry
import com.velreren.qyui.style.theme.ThemeStyleMap
import com.velreren.qyui.util.Logger

/**
 * Key into the themes and styleNames caches and the name given to ThemeLoader; without a fallback
 * the default instance uses "base_layout".
 */
class StyleManager private constructor(private val styleName: String = provider?.defaultThemeKey() ?: "base_layout") {

    var theme: Theme? = null
        private set
        get() {
            // A null field is filled on first read, so assigning a null from the themes cache
            // during setup still yields a loaded theme when theme!! is read right after.
            if (field == null) {
                field = ThemeLoader.loadTheme(styleName, true)
            }
            return field
        }

    val renderManagerRetriever = ViewRenderManagerRetriever(this, null)

    companion object {
        // Shared by all instances: themes supplies a Theme per styleName, and styleNames records
        // which style each styleName currently has loaded.
        private var themes: Cache<String, Theme> = ThemeRegistry
        private var styleNames: Cache<String, String> = ThemeStyleMap()
        private var provider: ThemeFallback? = null
        @Volatile
        private var instance: StyleManager? = null
        private val instances = HashMap<String, StyleManager>()

        private fun initialize(context: Context) {
            val manager = StyleManager()
            manager.theme = themes[manager.styleName]
            val name = styleNames[manager.styleName]
            name?.let { (manager.theme!!.styleProviderManager!!).loadStyle(it) }
            Logger.debug("QyUi", "checkAndInitialize set styleName:", styleNames[manager.styleName])
            instance = manager
        }

        private fun createInstance(context: Context, theme: String): StyleManager {
            val instance = StyleManager(theme)
            instances[theme] = instance
            instance.theme = themes[theme]
            val name = styleNames[theme]
            name?.let { (instance.theme!!.styleProviderManager!!).loadStyle(it) }
            Logger.debug("QyUi", "checkAndInitialize set styleName:", styleNames[theme])
            return instance
        }

        fun getInstance(context: Context): StyleManager {
            // The first check skips the lock once the instance is set; the second, under the lock,
            // keeps two racing threads from both running initialize.
            if (instance == null) {
                synchronized(StyleManager::class.java) {
                    if (instance == null) {
                        initialize(context)
                    }
                }
            }
            return instance!!
        }

        fun getInstanceForTheme(context: Context, themeKey: String): StyleManager {
            // 主题键与默认主题键相同时，使用默认实例
            if (themeKey == provider?.defaultThemeKey()) {
                return getInstance(context)
            }

            var instance = synchronized(StyleManager::class.java) { instances[themeKey] }
            // The lookup is repeated under the lock because another thread may have created the
            // instance between the two synchronized blocks.
            if (instance == null) {
                // 实例不存在,创建新的实例
                synchronized(StyleManager::class.java) {
                    instance = instances[themeKey] ?: createInstance(context, themeKey)
                }
            }

            return instance!!
        }

        fun setThemeStyleName(context: Context, themeKey: String, styleName: String) {
            // 更新样式映射表
            styleNames.put(getInstanceForTheme(context, themeKey).styleName, styleName)
            getInstanceForTheme(context, themeKey).theme?.styleProviderManager?.loadStyle(styleName)
            Logger.debug("QyUi", "set CurrentStyle:", styleName)
        }

        @JvmStatic
        fun getStyleName(context: Context): String? {
            return styleNames[getInstance(context).styleName]
        }

        @JvmStatic
        fun getColor(context: Context, colorRef: String): Int {
            val color: AbsStyle<*>? = getInstance(context).theme?.styleProviderManager?.provider?.getStyle(colorRef)
            // Any style that is not a Color, including a missing one, is logged and yields 0.
            return if (color is Color) {
                (color.attribute as Number).toInt()
            } else {
                Logger.error("QyUi", "cannot get color: ", colorRef, " form: ", getInstance(context).theme)
                0
            }
        }

        @JvmStatic
        fun getRenderManager(context: Context): BaseViewRenderManager {
            return getInstance(context = context).renderManagerRetriever.get(context = context)
        }

        @JvmStatic
        fun setStyleName(context: Context, styleName: String) {
            setThemeStyleName(context, getInstance(context).styleName, styleName)
        }

        fun getRenderManagerForTheme(context: Context, themeName: String): BaseViewRenderManager {
            return getInstanceForTheme(context, themeName).renderManagerRetriever.get(context = context)
        }

    }

}
