/*
 * A Color style for a start color that treats a parsed value of 0 as not valid. A private Parser
 * is created once and returned by obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class StartColor(name: String, cssValueText: String, provider: StyleProvider2?) :
        Color(name, cssValueText, provider), Serializable {
    /**
     * Valid only when the parsed attribute is non-zero, so text that parses to 0 makes this style
     * report itself invalid.
     */
    public override fun valid(): Boolean {
        return attribute != 0
    }

    private class Parser : StyleParser<StartColor>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, StartColor>(32)

        /**
         * Returns the single shared Parser instance every time.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
