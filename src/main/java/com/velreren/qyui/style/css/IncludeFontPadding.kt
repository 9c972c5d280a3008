/*
 * Holds the include-font-padding setting as an integer read from CSS text by
 * StringUtils2.parseInt. It does not override valid(), so unlike GradientAngle it does not reject
 * negative numbers here; validity is whatever AbsStyle decides.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies whether text includes font padding, as an integer value.
 */
class IncludeFontPadding(name: String, cssValueText: String, provider: StyleProvider2) : AbsStyle<Int>(name, cssValueText, provider), Serializable {

    /**
     * The text goes straight to StringUtils2.parseInt with no trimming or keyword mapping, so
     * words like true or false are not translated here.
     */
    override fun parse(cssValueText: String): Int {
        return StringUtils2.parseInt(cssValueText)
    }

    @Suppress("MemberVisibilityCanPrivate", "unused")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, IncludeFontPadding> = ConcurrentHashMap(2)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<IncludeFontPadding>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }

}
