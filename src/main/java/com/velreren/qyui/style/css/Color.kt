package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.ColorUtils
import java.io.Serializable

/**
 * A color value ("#RGB", "#RRGGBB", "#AARRGGBB" or a color name) as an ARGB Int; text that is no
 * color leaves the style invalid.
 */
open class Color(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Int>(name, cssValueText, provider), Serializable {

    override fun parse(cssValueText: String): Int? {
        return ColorUtils.parseColorOrNull(cssValueText)
    }

    private class ParserHolder : StyleParser<Color>() {
        companion object {
            val instance = ParserHolder()
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserHolder.instance
        }
    }
}
