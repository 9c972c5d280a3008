/*
 * Reduces a CSS font weight to a two-state Int and provides one shared parser through its
 * companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FontWeight(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Int>(name, cssValueText, provider), Serializable {

    override fun parse(cssValueText: String): Int {

        // Only "bold" yields 1. "normal", numeric weights such as "700" and any other text yield
        // 0, and the result is never null.
        return when (cssValueText) {
            "normal" -> 0
            "bold" -> 1
            else -> 0
        }
    }

    companion object {
        private var FONTWEIGHTPOOL = ConcurrentHashMap<String, FontWeight>(8)
        @JvmStatic private val serialVersionUID = 1L


        private object FontWeightParser : StyleParser<FontWeight>()


        fun getParser(): StyleParser<*> {
            return FontWeightParser
        }

        /**
         * Static entry for Java callers; returns the same parser as getParser.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return getParser()
        }
    }
}
