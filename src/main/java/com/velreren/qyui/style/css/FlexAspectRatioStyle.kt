/*
 * Holds a Float style: parse reads the css text with StringUtils2.parseFloat, and valid accepts
 * the Float that AbsStyle keeps in attribute only when it is zero or more. The companion gives out
 * one private parser object through obtainParser and also holds a concurrent map keyed by String.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FlexAspectRatioStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<Float>(name, cssValueText, provider),Serializable{

    /**
     * 0.0 and 1.5 pass and -1.0 fails. NaN also fails, because a comparison with NaN is always
     * false.
     */
    override fun valid(): Boolean {
        return attribute>=0
    }

    override fun parse(cssValueText: String): Float {
        return StringUtils2.parseFloat(cssValueText)
    }

    private class SingletonParser : StyleParser<FlexAspectRatioStyle>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, FlexAspectRatioStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser():StyleParser<*>{
            return SingletonParser.getInstance()
        }

    }
}
