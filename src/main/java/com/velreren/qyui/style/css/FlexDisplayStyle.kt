/*
 * Turns css text into a Yoga display mode. parse recognises only the exact words flex and none and
 * returns null for anything else. The companion creates one private parser object and returns it
 * from obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaDisplay
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FlexDisplayStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<YogaDisplay?>(name, cssValueText, provider),Serializable{
    override fun parse(cssValueText: String): YogaDisplay? {
        var display: YogaDisplay? = null
        // With no else branch, "FLEX", "block" or "" fall through, and the method returns null,
        // which is why the return type is nullable.
        when (cssValueText) {
            "flex" -> {
                display = YogaDisplay.FLEX
            }
            "none" -> {
                display = YogaDisplay.NONE
            }
        }
        return display
    }

    private class SingletonParser : StyleParser<FlexDisplayStyle>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        /**
         * A const in the companion is compiled to a static field of FlexDisplayStyle, which is
         * where Java serialization looks for the stream version.
         */
        private const val serialVersionUID = 1L

        private val ALIGNPOOL: ConcurrentHashMap<String, FlexDisplayStyle> = ConcurrentHashMap<String, FlexDisplayStyle>(32)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return SingletonParser.getInstance()
        }

    }
}
