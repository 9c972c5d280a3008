/*
 * Declares the pressed-state background color as a Color subtype with its own parser singleton.
 * Parsing and value access are inherited from Color; the class only supplies the type that its
 * StyleParser is bound to.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundPressedColor (name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {
    private class ParserHolder : StyleParser<BackgroundPressedColor>() {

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
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundPressedColor>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            // Hands back the one ParserHolder created when the holder's companion is first loaded.
            return ParserHolder.getInstance()
        }
    }
}
