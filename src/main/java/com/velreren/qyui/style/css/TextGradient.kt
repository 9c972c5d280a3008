/*
 * Parses a three-part gradient value, made of a size followed by a start colour and an end colour,
 * into a GradientUnit. It also records whether that parse succeeded so that valid() can report it.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.GradientUnit
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.util.ColorUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 字体渐变
 */
class TextGradient(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<GradientUnit>(name, cssValueText, provider) {

    //是否是有效属性
    private var mValid = false

    val startColor: Int
        get() = attribute.startColor

    val endColor: Int
        get() = attribute.endColor

    val angle: Int? get() = attribute.angle

    override fun valid(): Boolean {
        return mValid
    }

    override fun parse(cssValueText: String): GradientUnit? {
        // Splitting on each single space keeps inner empty tokens, so "12px #ff0000  #0000ff" with
        // a doubled space gives four tokens and yields null.
        val texts = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (texts.size == 3) {
            // The size is truncated by toInt, so 12.7 becomes 12. A colour that cannot be parsed
            // becomes 0 instead of failing the parse.
            val size = Sizing.obtain(texts[0]).size
            val startColor = ColorUtils.parseColor(texts[1], 0)
            val endColor = ColorUtils.parseColor(texts[2], 0)
            // mValid is set only here, after all three tokens have been read.
            mValid = true
            GradientUnit(size.toInt(), startColor, endColor = endColor)

        } else null
    }

    companion object {

        @JvmStatic
        fun obtainParser(): StyleParser<TextGradient> = TextGradientParserHolder.instance
        private val POOL: ConcurrentHashMap<String, TextGradient> = ConcurrentHashMap(8)

    }

    private class TextGradientParserHolder : StyleParser<TextGradient>() {

        companion object {
            val instance = TextGradientParserHolder()
        }

    }
}
