/*
 * Parses a shadow text of four space-separated parts (radius, dx, dy and color) into a ShadowUnit.
 * parse sets mValid once a unit is built, and valid() reports it. The radius, dx, dy and color
 * getters read their fields back from the parsed attribute. The companion hands out one shared
 * parser instance.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.ShadowUnit
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.util.ColorUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundShadow(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<ShadowUnit>(name, cssValueText, provider), Serializable {

    private var mValid = false
    var padding:Padding? = null
    override fun valid(): Boolean {
        return this.mValid
    }

    override fun parse(cssValueText: String): ShadowUnit? {
        // Splitting is on single spaces, and only trailing empty parts are removed. So "4dp  2dp
        // 2dp #000", with two spaces after 4dp, yields five parts, and parse returns null.
        val split = cssValueText.split(" ").dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (split.size == 4) {
            //radius
            val radius = Sizing.obtain(split[0]).size
            val dx = Sizing.obtain(split[1]).size
            val dy = Sizing.obtain(split[2]).size
            // If parseColorOrNull cannot read the fourth part it returns null, and the !! then
            // throws NullPointerException, so parse does not return null in that case.
            val color = ColorUtils.parseColorOrNull(split[3])!!
            mValid = true
            return ShadowUnit(dy, radius, dx, color)
        }
        return null
    }

    val radius: Float
        get() {
            return (attribute.radius)
        }
    val dx: Float
        get() {
            return (attribute.dx)
        }
    val dy: Float
        get() {
            return (attribute.dy)
        }
    val color: Int
        get() {
            return (attribute.color)
        }

    private class ParserHolder : StyleParser<BackgroundShadow>() {

        companion object {

            private var INSTANCE = ParserHolder()

            fun getInstance(): ParserHolder {
                return INSTANCE
            }
        }
    }

    companion object {
        private const val TAG = "BackgroundShadow"
        /**
         * 阴影池
         */
        private val POOL = ConcurrentHashMap<String, BackgroundShadow>(8)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            return ParserHolder.getInstance()
        }
    }
}
