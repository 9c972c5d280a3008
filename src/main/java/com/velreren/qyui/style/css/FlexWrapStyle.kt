/*
 * Maps the CSS text of a flex wrap setting onto Yoga's wrap modes and supplies one shared parser
 * through its companion.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaWrap
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc: flex 的 wrap 属性: no_wrap 或 wrap
 */
open class FlexWrapStyle(name: String, cssValueText: String, provider: StyleProvider2?) :
        AbsStyle<YogaWrap>(name, cssValueText, provider), Serializable {

    override fun parse(cssValueText: String): YogaWrap? {

        // Only the exact words "no_wrap" and "wrap" match. "nowrap" without the underscore,
        // "wrap-reverse" and any other text give null.
        return when (cssValueText) {
            "no_wrap" -> YogaWrap.NO_WRAP
            "wrap" -> YogaWrap.WRAP
            else -> null
        }
    }

    companion object {

        @JvmStatic private val serialVersionUID  =1L

        private val ALIGNPOOL = ConcurrentHashMap<String, FlexWrapStyle>(32)

        fun getParser(): StyleParser<*> {
            return FlexWrapStyleParser
        }

        /**
         * Static for Java callers; returns the same parser object as getParser.
         */
        @JvmStatic fun obtainParser(): StyleParser<*> {
            return getParser()
        }

        private object FlexWrapStyleParser : StyleParser<FlexWrapStyle>()
    }
}
