/*
 * A Padding style for a shadow whose parse hands the text and the style name to parseCompletely. A
 * private Parser is created once and shared through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Spacing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class ShadowPadding(name: String, cssValueText: String, provider: StyleProvider2?) :
        Padding(name, cssValueText, provider), Serializable {

    /**
     * Calls parseCompletely directly, so this parse does no lookup of its own before parsing; a
     * null from parseCompletely is returned as is.
     */
    override fun parse(cssValueText: String): Spacing? {
        return parseCompletely(name, cssValueText)
    }

    private class Parser : StyleParser<ShadowPadding>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, ShadowPadding>(8)

        /**
         * Returns the single Parser instance built in Parser's companion.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
