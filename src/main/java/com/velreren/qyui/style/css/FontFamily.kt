/*
 * Keeps a font family name exactly as written in CSS and provides one shared parser through its
 * companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc:  字体
 */
class FontFamily(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<String>(name, cssValueText, provider), Serializable {

    /**
     * Returns the text unchanged with no trimming or checking, so an empty or unknown family name
     * is kept as is.
     */
    override fun parse(cssValueText: String): String? {
        return cssValueText
    }

    companion object {
        private var FONTFAMILYPOOL = ConcurrentHashMap<String, FontFamily>(8)
        @JvmStatic private val serialVersionUID = 1L


        private object FontFamilyParser : StyleParser<FontFamily>()

        fun getParser(): StyleParser<*> {
            return FontFamilyParser
        }

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return getParser()
        }
    }
}
