/*
 * A Color style for the selected state that inherits all parsing from Color. A private Parser is
 * created once in its companion and returned by obtainParser to every caller.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class SelectedColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider),
    Serializable {

    private class Parser : StyleParser<SelectedColor>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, SelectedColor>(32)

        /**
         * Every call returns the same instance, typed as StyleParser<*>.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
