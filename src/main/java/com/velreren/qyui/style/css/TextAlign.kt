/*
 * A text alignment style whose parsing and values come entirely from Align. Its own code is a
 * private Parser created once and returned by obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class TextAlign(name: String, cssValueText: String, provider: StyleProvider2?) :
        Align(name, cssValueText, provider), Serializable {

    private class Parser : StyleParser<TextAlign>() {

        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private val TEXTALIGNPOOL = ConcurrentHashMap<String, TextAlign>(8)

        /**
         * Always returns the one Parser instance, exposed only as StyleParser<*>.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
