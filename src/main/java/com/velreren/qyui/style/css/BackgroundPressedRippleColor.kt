/*
 * Declares the pressed ripple color as a Color subtype and pairs it with its own parser singleton.
 * It adds no parsing of its own, so a value is read exactly as Color reads it.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundPressedRippleColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {

    private class ParserHolder : StyleParser<BackgroundPressedRippleColor>() {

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
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundPressedRippleColor>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            // Every call returns the same ParserHolder instance, so all callers share one parser
            // for this style type.
            return ParserHolder.getInstance()
        }
    }
}
