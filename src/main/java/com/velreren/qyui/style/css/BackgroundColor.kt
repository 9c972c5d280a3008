/*
 * Declares the background color style as a Color subtype and gives it its own parser singleton.
 * All value handling comes from Color, so this class adds only the type that its StyleParser is
 * bound to.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 背景颜色
 */
class BackgroundColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {

    private class ParserHolder : StyleParser<BackgroundColor>() {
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
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundColor>(128)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            // Returns the same ParserHolder instance on every call; that instance is created once,
            // with the holder's companion.
            return ParserHolder.getInstance()
        }
    }
}
