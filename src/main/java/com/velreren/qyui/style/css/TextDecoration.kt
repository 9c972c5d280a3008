/*
 * Maps a text-decoration value to a Decoration constant and offers one shared parser for the
 * style. parse turns the raw text into that constant, and equals then compares two instances by
 * the parsed constant alone.
 */
package com.velreren.qyui.style.css

import android.text.TextUtils
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Decoration
import com.velreren.qyui.util.Logger
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * @description: 文字修饰，下划线、画线、删除线等
 */
class TextDecoration(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Decoration>(name, cssValueText, provider), Serializable {

    /**
     * Two TextDecoration objects are equal when their parsed Decoration has the same ordinal, so
     * two styles with different names that both parse to UNDERLINE count as equal. Any other type
     * falls back to the inherited check.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TextDecoration) {
            other.attribute.ordinal == attribute.ordinal
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun parse(cssValueText: String): Decoration {
        Logger.log("TextDecoration", cssValueText)
        return when {
            // Matching is exact and case-sensitive: "line-through" gives THROUGHLINE, while
            // "Underline" or " underline" falls through to NONE.
            TextUtils.equals(TAG_UNDERLINE, cssValueText) -> Decoration.UNDERLINE
            TextUtils.equals(TAG_OVERLINE, cssValueText) -> Decoration.OVERLINE
            TextUtils.equals(TAG_THROUGHLINE, cssValueText) -> Decoration.THROUGHLINE
            else-> Decoration.NONE
        }
    }
    companion object {
        private const val serialVersionUID = 1L
        private const val TAG_NONE = "none"
        private var TAG_UNDERLINE = "underline"
        private var TAG_OVERLINE = "overline"
        private var TAG_THROUGHLINE = "line-through"

        private var TEXTDECORATIONPOOL: ConcurrentHashMap<String, TextDecoration> =
            ConcurrentHashMap()

        /**
         * Every call returns the same holder instance, which is created once when the holder's
         * companion is first initialised.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return TextDecorationParserHolder.instance
        }
    }

    private class TextDecorationParserHolder : StyleParser<TextDecoration>() {

        companion object {
            val instance = TextDecorationParserHolder()
        }
    }
}
