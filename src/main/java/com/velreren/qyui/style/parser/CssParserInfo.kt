/*
 * Record of what was being parsed: the style set, theme, key and content.
 */
package com.velreren.qyui.style.parser

import androidx.annotation.Keep
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.theme.Theme

@Keep
data class CssParserInfo(
    val styleSet: StyleSet?,
    val theme: Theme?,
    val key: String,
    val content: Map<String, *>?,
) {
    /**
     * Null whenever theme is null; themeVersion follows the same rule.
     */
    val themeName: String?
        get() = theme?.getName()
    val themeVersion: String?
        get() = theme?.getVersion()

    override fun toString(): String {
        return "CssParserInfo(styleSet=$styleSet, key='$key', content=$content, theme=$theme) "
    }
}
