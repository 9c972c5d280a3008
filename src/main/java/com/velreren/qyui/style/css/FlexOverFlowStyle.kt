/*
 * Maps css text onto a Yoga overflow mode. parse matches the exact words visible, hidden and
 * scroll and returns the corresponding YogaOverflow, or null for any other text. The class is open
 * and serializable, and its companion exposes one shared parser instance through obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaOverflow
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FlexOverFlowStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<YogaOverflow?>(name, cssValueText, provider),Serializable{
    override fun parse(cssValueText: String): YogaOverflow? {

        var flexAlign: YogaOverflow? = null
        // "hidden" gives HIDDEN. "auto", "Hidden" or an empty string match no branch and leave the
        // result null, because the when has no else.
        when (cssValueText) {
            "visible" -> {
                flexAlign = YogaOverflow.VISIBLE
            }
            "hidden" -> {
                flexAlign = YogaOverflow.HIDDEN
            }
            "scroll" -> {
                flexAlign = YogaOverflow.SCROLL
            }
        }

        return flexAlign
    }

    private class SingletonParser : StyleParser<FlexOverFlowStyle>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        /**
         * The map is a ConcurrentHashMap, so it can be read and written from several threads. It
         * is shared by every FlexOverFlowStyle, and its capacity of 32 is only an initial sizing
         * hint, not a limit.
         */
        private val ALIGNPOOL: ConcurrentHashMap<String, FlexOverFlowStyle> = ConcurrentHashMap<String, FlexOverFlowStyle>(32)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return SingletonParser.getInstance()
        }

    }
}
