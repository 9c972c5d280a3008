/*
 * A Float style for the pressed-state alpha, read from its CSS text by StringUtils2.parseFloat
 * with 1.0 passed as the default. A single private Parser is created once and handed out by
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressAlpha(name: String, cssValueText: String, provider: StyleProvider2?) :
        AbsStyle<Float>(name, cssValueText, provider), Serializable {

    /**
     * Returns a Float rather than Float?, so this style never yields null for its value.
     */
    override fun parse(cssValueText: String): Float {
        return StringUtils2.parseFloat(cssValueText, 1.0f)
    }

    private class Parser : StyleParser<PressAlpha>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, PressAlpha>(32)

        /**
         * Returns the same Parser object on every call, typed as StyleParser<*> because the Parser
         * class is private.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
