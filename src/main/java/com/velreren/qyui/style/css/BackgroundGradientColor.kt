/*
 * Parses a gradient text such as linear-gradient(180dp, red, blue) into a GradientUnit holding an
 * angle and two or three colors. parse takes the text between the first '(' and the last ')',
 * splits it on commas and hands each color part to parseColor. parseColor either resolves a
 * reference to another style or reads a literal color. The outcome of parse is kept in mValid for
 * valid(), and the angle and color getters read back from the parsed attribute.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.GradientUnit
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.util.ColorUtils
import java.util.concurrent.ConcurrentHashMap

class BackgroundGradientColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<GradientUnit>(name, cssValueText, provider) {

    /**
     * Set to true only after parse has built a unit from three or four comma-separated parts; any
     * other part count leaves it false.
     */
    private var mValid = false

    // a reference to another color style, or a literal color value
    private fun parseColor(text: String): Any? {
        // Starts at 0, so a reference that resolves to something other than a Color yields 0
        // rather than null.
        var c = 0;
        if (AbsStyle.isReference(text)) {
            val style = super.parseRefAttribute(text)
            if (style is Color) {
                c = style.attribute.toInt()
            }
        } else {
            c = ColorUtils.parseColor(text, 0)
        }
        return c;
    }

    override fun valid(): Boolean {
        return this.mValid
    }

    override fun parse(cssValueText: String): GradientUnit? {
        //linear-gradient(180dp, red, blue)
        val content = cssValueText
        // For "linear-gradient(180dp, red, blue)" this gives "180dp, red, blue". Text with no ')'
        // makes lastIndexOf return -1, and subSequence then throws.
        val substring =
            content.subSequence(content.indexOf('(') + 1, content.lastIndexOf(')'))
        // Parts are trimmed and trailing empty parts are dropped, so "(180dp, red, blue,)" still
        // counts as three parts.
        val split = substring.split(",")
            .map { it.trim() }
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val size = split.size
        when (size) {
            // Three parts are read as angle, start color and end color. The angle is the Sizing
            // size truncated to Int.
            3 -> {
                val degree = Sizing.obtain(split[0]).size
                val color0 = parseColor(split[1])
                val color1 = parseColor(split[2])
                mValid = true
                return GradientUnit(degree.toInt(), color0 as Int, endColor = color1 as Int)
            }
            // Four parts are read as the angle followed by three colors, which are passed
            // positionally to GradientUnit in the order they appear.
            4 -> {
                val degree = Sizing.obtain(split[0]).size
                val color0 = parseColor(split[1])
                val color1 = parseColor(split[2])
                val colorX = parseColor(split[3])
                mValid = true
                return GradientUnit(degree.toInt(), color0 as Int, color1 as Int, colorX as Int)
            }
            else -> return null
        }
    }

    val angle: Int?
        get() {
            return (attribute.angle)
        }

    val startColor: Int
        get() {
            return (attribute.startColor)
        }

    val endColor: Int
        get() {
            return (attribute.endColor)
        }

    val centerColor: Int?
        get() {
            return (attribute.centerColor)
        }

    private class ParserHolder : StyleParser<BackgroundGradientColor>() {

        companion object {

            private var INSTANCE = ParserHolder()

            fun getInstance(): ParserHolder {
                return INSTANCE
            }
        }
    }

    companion object {
        /**
         * 渐变色池
         */
        private val POOL = ConcurrentHashMap<String, BackgroundGradientColor>(8)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<BackgroundGradientColor>? {
            return ParserHolder.getInstance()
        }
    }
}
