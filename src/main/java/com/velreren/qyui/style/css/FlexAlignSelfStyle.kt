/*
 * Maps flex align text onto yoga's YogaAlign enum, with the same eight names as the other flex
 * align styles. The value type is nullable, so unknown text yields a null attribute rather than an
 * exception; obtainParser returns one shared parser instance.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable

/**
 * A flex align value (auto, flex_start, center, flex_end, stretch, baseline, space_between,
 * space_around); other text gives null.
 */
open class FlexAlignSelfStyle(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<YogaAlign?>(name, cssValueText, provider), Serializable {

    override fun parse(cssValueText: String): YogaAlign? {
        // Matching is exact and case-sensitive: "Baseline", "baseline " or the hyphenated
        // "space-between" all give null.
        return when (cssValueText) {
            "auto" -> YogaAlign.AUTO
            "flex_start" -> YogaAlign.FLEX_START
            "center" -> YogaAlign.CENTER
            "flex_end" -> YogaAlign.FLEX_END
            "stretch" -> YogaAlign.STRETCH
            "baseline" -> YogaAlign.BASELINE
            "space_between" -> YogaAlign.SPACE_BETWEEN
            "space_around" -> YogaAlign.SPACE_AROUND
            else -> null
        }
    }

    private class Parser : StyleParser<FlexAlignSelfStyle>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
