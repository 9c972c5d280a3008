/*
 * Maps css text onto a Yoga flex direction. parse compares the exact text with four keywords
 * spelled with underscores and returns the matching YogaFlexDirection, or null when none of them
 * matches. The class is open and serializable, and its companion gives out one shared parser
 * instance through obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaFlexDirection
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FlexDirectionStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<YogaFlexDirection?>(name, cssValueText, provider),Serializable{
    override fun parse(cssValueText: String): YogaFlexDirection? {

        var direction: YogaFlexDirection? = null
        // Matching is exact and case-sensitive, and the when has no else branch. So "row_reverse"
        // gives ROW_REVERSE, while "row-reverse", "Row" or an empty string leave direction null.
        when (cssValueText) {
            "column" -> {
                direction = YogaFlexDirection.COLUMN
            }
            "column_reverse" -> {
                direction = YogaFlexDirection.COLUMN_REVERSE
            }
            "row" -> {
                direction = YogaFlexDirection.ROW
            }
            "row_reverse" -> {
                direction = YogaFlexDirection.ROW_REVERSE
            }
        }

        return direction
    }

    private class SingletonParser : StyleParser<FlexDirectionStyle>(){
        companion object{
            private var instance:SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val ALIGNPOOL: ConcurrentHashMap<String, FlexDirectionStyle> = ConcurrentHashMap<String, FlexDirectionStyle>(32)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return SingletonParser.getInstance()
        }

    }
}
