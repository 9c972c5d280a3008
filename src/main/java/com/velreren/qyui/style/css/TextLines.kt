/*
 * Holds a line-count style whose value is an integer read by StringUtils2.parseInt and accepted
 * only when it is positive.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本行数
 */
class TextLines(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Int>(
    name,
    cssValueText,
    provider
), Serializable {

    override fun valid(): Boolean {
        // A count of 0 or any negative number, for example from "0" or "-2", makes the style
        // invalid; 1 is the smallest accepted value.
        return attribute >= 1
    }

    override fun parse(cssValueText: String): Int? {
        return StringUtils2.parseInt(cssValueText)
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> = TextLinesParserHolder.instance

        private val POOL: ConcurrentHashMap<String, TextLines> = ConcurrentHashMap(8)
    }

    private class TextLinesParserHolder : StyleParser<TextLines>() {

        companion object {
            val instance = TextLinesParserHolder()
        }

    }
}
