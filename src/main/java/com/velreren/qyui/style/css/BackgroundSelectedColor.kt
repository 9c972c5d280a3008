/*
 * Declares the selected-state background color as a Color subtype with its own parser singleton.
 * Value parsing and access are inherited unchanged from Color.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundSelectedColor (name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {
    private class ParserHolder : StyleParser<BackgroundSelectedColor>() {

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
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundSelectedColor>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            // Returns the single ParserHolder stored in the holder's companion; it is the same
            // object on every call.
            return ParserHolder.getInstance()
        }
    }
}
