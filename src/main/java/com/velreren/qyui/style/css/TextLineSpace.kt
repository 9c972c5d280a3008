/*
 * Declares a line-spacing style that reuses all of Size's parsing and validation unchanged and
 * adds only a shared parser obtained through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本行间距
 */
class TextLineSpace(name: String, cssValueText: String, provider: StyleProvider2?) :
    Size(name, cssValueText, provider), Serializable {

    companion object {
        /**
         * The same holder instance is returned on every call; it is built once, when its companion
         * is first initialised.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return TextLineSpaceParserHolder.instance
        }

        private var TEXTLINESPACEPOOL: ConcurrentHashMap<String, TextLineSpace> =
            ConcurrentHashMap(8)
    }

    private class TextLineSpaceParserHolder : StyleParser<TextLineSpace>() {

        companion object {
            //单例持有者
            val instance = TextLineSpaceParserHolder()
        }
    }
}
