/*
 * Named, concurrent pool of styles keyed by string, with an optional StyleProviderContext as
 * fallback. putStyle fills the pool, and getStyle reads it, asking the context on a miss.
 */
package com.velreren.qyui.style.provider

import androidx.annotation.Keep
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.util.Logger
import java.util.concurrent.ConcurrentHashMap

@Keep
class StyleProvider(val name: String) : StyleProvider2 {
    companion object {
        const val TAG = "StyleProvider"
    }

    private val mStylePool: ConcurrentHashMap<String, AbsStyle<*>> = ConcurrentHashMap()
    internal var styleProviderContext: StyleProviderContext? = null

    /**
     * Initializes the context only when one is attached, then logs the name and pool size.
     */
    fun checkInit() {
        if (styleProviderContext != null) {
            styleProviderContext!!.initialize()
        }
        Logger.log(TAG, name, "  ", mStylePool.size)
    }

    override fun getStyle(styleKey: String): AbsStyle<*>? {
        return getStyle(styleKey, true)
    }

    /**
     * On a hit with a context attached, isReady is called, its result is ignored, and the pooled
     * style is returned. On a miss with loadMissing true, the result of findStyle is returned
     * without being added to the pool, or null if there is no context. Otherwise the pooled value,
     * possibly null, is returned.
     */
    fun getStyle(styleKey: String, loadMissing: Boolean): AbsStyle<*>? {
        var style = mStylePool[styleKey]
        if (style != null && styleProviderContext != null) {
            styleProviderContext!!.isReady()
            return style
        } else if (style == null && loadMissing) {
            return if (styleProviderContext == null) {
                style
            } else {
                styleProviderContext!!.findStyle(styleKey)
            }
        }
        return style
    }

    fun putStyle(styleKey: String, style: AbsStyle<*>) {
        mStylePool[styleKey] = style
    }

    override fun toString(): String {
        return "StyleProvider(name='$name', size=${mStylePool.size},context=$styleProviderContext)"
    }
}
