/*
 * Specializes Color for text colour, keeping its parsing and adding its own validity test and one
 * shared parser in the companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc: 纯色字体颜色
 */
class FontColor(name: String, cssValueText: String, provider: StyleProvider2?) : Color(name, cssValueText, provider), Serializable {

    /**
     * Any attribute whose int value is zero is treated as invalid; every other value, negative
     * ones included, passes.
     */
    override fun valid(): Boolean {
        return attribute.toInt() != 0
    }

    companion object {
        private val COLORPOOL = ConcurrentHashMap<String, FontColor>(32)
        @JvmStatic private val serialVersionUID = 1L


        private object FontColorParser : StyleParser<FontColor>()

        fun getParser(): StyleParser<*> {
            return FontColorParser
        }

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return getParser()
        }
    }
}
