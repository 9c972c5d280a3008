/*
 * Declares the border end color as a Color subtype with its own parser singleton. It overrides
 * valid() so that a color value of 0 counts as invalid, while parsing stays as Color does it.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BorderEndColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {

    override fun valid():Boolean{
        // An attribute whose Int form is 0 reports invalid; as an ARGB int, 0 is fully transparent
        // black. Every other value reports valid.
        return this.attribute.toInt() != 0
    }

    private class ParserHolder : StyleParser<BorderEndColor>() {

        companion object {
            private var INSTANCE = ParserHolder()

            fun getInstance(): ParserHolder {
                return ParserHolder.INSTANCE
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
        private val COLORPOOL = ConcurrentHashMap<String, BorderEndColor>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            // Returns the single ParserHolder held in the holder's companion, the same instance on
            // every call.
            return ParserHolder.getInstance()
        }
    }
}
