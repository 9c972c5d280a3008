/*
 * A corner-radius style for the pressed state built on BorderRadius. It overrides parse so every
 * value text goes straight to BorderRadius's parseCompletely. A single private Parser is created
 * once and returned by obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Cornering
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderRadius(name: String, cssValueText: String, provider: StyleProvider2?) :
        BorderRadius(name, cssValueText, provider), Serializable {

    /**
     * Delegates the whole text to parseCompletely and passes on its result unchanged, including
     * null.
     */
    override fun parse(cssValueText: String): Cornering? {
        return parseCompletely(cssValueText)
    }

    private class Parser : StyleParser<PressBorderRadius>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private val POOL = ConcurrentHashMap<String, PressBorderRadius>(64)

        /**
         * Hands back the one Parser instance made lazily with Parser's companion.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
