/*
 * Declares the border color as an open Color subtype with its own parser singleton. Value parsing
 * and access come from Color.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BorderColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {

    private class ParserHolder : StyleParser<BorderColor>() {

        companion object {
            private var INSTANCE = ParserHolder()

            fun getInstance(): ParserHolder {
                return INSTANCE
            }
        }
    }


    companion object {
        /**
         * serialVersionUID
         */
        private const val serialVersionUID = 1L

        /**
         * 颜色池
         */
        private val COLORPOOL = ConcurrentHashMap<String, BorderColor>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<BorderColor> {
            // Unlike the sibling color styles, the return type is the concrete, non-nullable
            // StyleParser<BorderColor>, so callers receive the typed parser without a cast.
            return BorderColor.ParserHolder.getInstance()
        }
    }
}
