/*
 * Turns the CSS text of a flex position type into a Yoga position type, and supplies one shared
 * parser through its companion.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaPositionType
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc: flex 的 position-type 属性: relative 或 absolute
 */
open class FlexPositionTypeStyle(name: String, cssValueText: String, provider: StyleProvider2?) :
        AbsStyle<YogaPositionType>(name, cssValueText, provider), Serializable {

    override fun parse(cssValueText: String): YogaPositionType? {

        // Matching is exact and case-sensitive with no trimming, so "Absolute" or " relative" give
        // null, as does any other word.
        return when (cssValueText) {
            "relative" -> YogaPositionType.RELATIVE
            "absolute" -> YogaPositionType.ABSOLUTE
            else -> null
        }
    }

    companion object {

        @JvmStatic private val serialVersionUID  =1L

        private val ALIGNPOOL = ConcurrentHashMap<String, FlexPositionTypeStyle>(32)

        fun getParser(): StyleParser<*> {
            return FlexPositionTypeStyleParser
        }

        /**
         * JvmStatic lets Java call obtainParser on the class itself; it returns the same object as
         * getParser.
         */
        @JvmStatic fun obtainParser(): StyleParser<*> {
            return getParser()
        }

        private object FlexPositionTypeStyleParser : StyleParser<FlexPositionTypeStyle>()

    }
}
