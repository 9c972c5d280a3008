/*
 * Converts css text into a Yoga justify mode. parse checks the exact text against five keywords
 * spelled with underscores and returns the matching YogaJustify, or null when none matches. The
 * class is open and serializable, and one shared parser instance is handed out through
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaJustify
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FlexJustifyContentStyle constructor (name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<YogaJustify?>(name, cssValueText, provider),Serializable{
    override fun parse(cssValueText: String): YogaJustify? {
        var flexAlign: YogaJustify? = null
        // "space_between" yields SPACE_BETWEEN. The hyphenated css spelling "space-between", any
        // upper-case form, an empty string or any unlisted word such as "space_evenly" leaves
        // flexAlign null, because there is no else branch.
        when (cssValueText) {
            "flex_start" -> {
                flexAlign = YogaJustify.FLEX_START
            }
            "center" -> {
                flexAlign = YogaJustify.CENTER
            }
            "flex_end" -> {
                flexAlign = YogaJustify.FLEX_END
            }
            "space_between" -> {
                flexAlign = YogaJustify.SPACE_BETWEEN
            }
            "space_around" -> {
                flexAlign = YogaJustify.SPACE_AROUND
            }
        }
        return flexAlign
    }

    private class SingletonParser : StyleParser<FlexJustifyContentStyle>(){
        companion object{
            /**
             * The instance is created once when the companion initialises and is never reassigned
             * here, so every getInstance call returns the same object.
             */
            private var instance:SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val ALIGNPOOL: ConcurrentHashMap<String, FlexJustifyContentStyle> = ConcurrentHashMap<String, FlexJustifyContentStyle>(32)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return SingletonParser.getInstance()
        }

    }
}
