/*
 * Reads a Float from css text with StringUtils2.parseFloat. valid rejects the style when the Float
 * in attribute is below zero. The companion creates one private parser and returns it from
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FlexOrderStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<Float>(name, cssValueText, provider),Serializable{

    /**
     * 0.0 and 3.0 are valid and -1.0 is not. NaN is rejected too, since comparisons with NaN
     * always return false.
     */
    override fun valid(): Boolean {
        return attribute>=0
    }

    override fun parse(cssValueText: String): Float {
        return StringUtils2.parseFloat(cssValueText)
    }

    private class SingletonParser : StyleParser<FlexOrderStyle>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, FlexOrderStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser():StyleParser<*>{
            return SingletonParser.getInstance()
        }

    }
}
