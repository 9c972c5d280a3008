/*
 * Parses a four-part shadow value into offsets, blur radius and colour, all held on the style
 * object itself, because the style's attribute type is TextShadow. parse fills the publicly
 * readable fields and returns this, and valid() reports whether every part was read.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.util.ColorUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本阴影
 */
class TextShadow(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<TextShadow>(name, cssValueText, provider), Serializable {

    /**
     * 字体Shadow的规则，水平偏移、垂直偏移、模糊半径、颜色
     */
    var shadowLayerRadius = 0f
        private set
    var shadowLayerDx = 0f
        private set
    var shadowLayerDy = 0f
        private set
    var shadowLayerColor = 0
        private set

    //是否是有效属性
    private var mValid = false

    override fun toString(): String {
        return "TextShadow{" +
                "mShadowLayerRadius=" + shadowLayerRadius +
                ", mShadowLayerDx=" + shadowLayerDx +
                ", mShadowLayerDy=" + shadowLayerDy +
                ", mShadowLayerColor=" + shadowLayerColor +
                ", mValid=" + mValid +
                '}'
    }


    override fun valid(): Boolean {
        return mValid
    }


    override fun parse(cssValueText: String): TextShadow {
        val texts = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Any token count other than four, including one caused by a doubled space, leaves every
        // field unchanged and the style invalid.
        if (texts.size == 4) {
            shadowLayerDx = Sizing.obtain(texts[0]).size
            shadowLayerDy = Sizing.obtain(texts[1]).size
            shadowLayerRadius = Sizing.obtain(texts[2]).size
            // The three sizes above are already stored when the colour fails to parse, but mValid
            // stays false, so callers must check valid() before using them.
            shadowLayerColor = ColorUtils.parseColorOrNull(texts[3]) ?: return this
            mValid = true
        }
        return this
    }

    companion object {

        /**
         * Returns the single shared parser instance.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return TextShadowParserHolder.instance
        }

        private val POOL: ConcurrentHashMap<String, TextShadow> = ConcurrentHashMap(8)

    }

    private class TextShadowParserHolder : StyleParser<TextShadow>() {

        companion object {
            val instance = TextShadowParserHolder()
        }
    }
}
