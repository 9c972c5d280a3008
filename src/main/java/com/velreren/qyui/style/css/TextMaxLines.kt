/*
 * Reads a maximum line count as a plain non-negative integer and returns null for any text it
 * cannot read.
 */
package com.velreren.qyui.style.css

import android.text.TextUtils
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.Logger
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本最多行数
 */
class TextMaxLines(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Int>(
    name,
    cssValueText,
    provider
), Serializable {

    override fun parse(cssValueText: String): Int? {
        try {
            // The digit check rejects signs and spaces, so "-1" returns null without logging. An
            // empty string passes the check, but toInt then throws.
            if (TextUtils.isDigitsOnly(cssValueText)) {
                return cssValueText.toInt()
            }
        } catch (e: Exception) {
            Logger.logException(TAG, e)
        }
        return null
    }

    companion object {
        private var TAG = "TextMaxLines"
        private val TEXTMAXLINESPOOL: ConcurrentHashMap<String, TextMaxLines> =
            ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return TextMaxLinesParserHolder.instance
        }
    }

    private class TextMaxLinesParserHolder : StyleParser<TextMaxLines>() {

        companion object {
            val instance = TextMaxLinesParserHolder()
        }
    }

}
