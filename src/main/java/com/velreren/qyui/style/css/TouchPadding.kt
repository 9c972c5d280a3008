/*
 * Declares a touch-area padding style that inherits all parsing and value handling from Padding
 * and adds only a shared parser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.util.concurrent.ConcurrentHashMap

/**
 * 点击的padding
 */
class TouchPadding(name: String, cssValueText: String, provider: StyleProvider2?) :
    Padding(name, cssValueText, provider) {

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Every call returns the same holder instance, which is created once when its companion is
         * first initialised.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return TouchPaddingParserHolder.instance
        }

        private val POOL: ConcurrentHashMap<String, TouchPadding> = ConcurrentHashMap(256)
    }

    private class TouchPaddingParserHolder : StyleParser<TouchPadding>() {

        companion object {
            val instance = TouchPaddingParserHolder()
        }
    }
}
