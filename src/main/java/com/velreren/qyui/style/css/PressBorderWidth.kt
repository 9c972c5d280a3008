/*
 * A border width style for the pressed state that adds no parsing of its own to BorderWidth. A
 * private Parser is created once and returned by obtainParser so callers share one instance.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderWidth(name: String, cssValueText: String, provider: StyleProvider2?) :
        BorderWidth(name, cssValueText, provider), Serializable {

    private class Parser : StyleParser<PressBorderWidth>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private var POOL = ConcurrentHashMap<String, PressBorderWidth>(32)

        /**
         * The same Parser object comes back on every call and is exposed only as StyleParser<*>.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
