/*
 * Declares a width style that takes all parsing and validation from Size and adds only a shared
 * parser reached through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 宽度
 */
class Width(name: String, cssValueText: String, provider: StyleProvider2?) :
    Size(name, cssValueText, provider), Serializable {

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Returns the same holder instance on every call; it is created once, when its companion
         * is first initialised.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return WidthParserHolder.instance
        }

        private val POOL: ConcurrentHashMap<String, Width> = ConcurrentHashMap(256)
    }

    private class WidthParserHolder : StyleParser<Width>() {

        companion object {
            val instance = WidthParserHolder()
        }
    }


}
