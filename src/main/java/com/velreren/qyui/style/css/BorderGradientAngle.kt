/*
 * Parses a border gradient angle from css text into an Int through StringUtils2.parseInt and adds
 * a non-negative check to the base validity; obtainParser hands out one shared parser instance,
 * created once in the nested Parser's companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable

/**
 * The angle in degrees of a border's gradient; a negative angle is not valid.
 */
class BorderGradientAngle(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Int>(name, cssValueText, provider), Serializable {

    override fun valid(): Boolean {
        // super.valid() runs first, so attribute is read only after the base check passes; "45"
        // passes, "-90" fails even though it parses.
        return super.valid() && attribute >= 0
    }

    override fun parse(cssValueText: String): Int {
        return StringUtils2.parseInt(cssValueText)
    }

    private class Parser : StyleParser<BorderGradientAngle>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
