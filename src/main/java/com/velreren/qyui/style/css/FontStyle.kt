/*
 * Converts a CSS font style keyword into an Android Typeface style constant and provides one
 * shared parser through its companion.
 */
package com.velreren.qyui.style.css

import android.graphics.Typeface
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FontStyle(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Int>(name, cssValueText, provider), Serializable {

    /**
     * @see [Typeface.NORMAL]
     */
    override fun parse(cssValueText: String): Int? {

        // Unknown or mis-cased text such as "oblique" or "Bold" falls back to Typeface.NORMAL, so
        // this never returns null even though the return type allows it.
        return when (cssValueText) {
            "italic" -> Typeface.ITALIC
            "bold" -> Typeface.BOLD
            "bold-italic" -> Typeface.BOLD_ITALIC
            else -> Typeface.NORMAL
        }
    }

    companion object {
        private var FONTSTYLEPOOL = ConcurrentHashMap<String, FontStyle>(64)
        @JvmStatic private val serialVersionUID = 1L


        private object FontStyleParser : StyleParser<FontStyle>()

        fun getParser(): StyleParser<*> {
            return FontStyleParser
        }

        /**
         * JvmStatic so Java can call FontStyle.obtainParser() directly.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return getParser()
        }
    }
}
