/*
 * A border color style for the pressed state that takes all its parsing and accessors from
 * BorderColor. Its only own code is a private Parser kept as one shared instance and returned by
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderColor(name: String, cssValueText: String, provider: StyleProvider2?) :
        BorderColor(name, cssValueText, provider), Serializable {

    private class Parser : StyleParser<PressBorderColor>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, PressBorderColor>(32)

        /**
         * Always returns the single instance created in Parser's companion, never a new parser.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
