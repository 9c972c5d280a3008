/*
 * Parses css text into a Sizing with Sizing.obtain. valid accepts the style only while the size of
 * the Sizing held in attribute is not negative. A private singleton parser is handed out through
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FlexMaxHeight constructor(name: String, cssValueText: String, provider: StyleProvider2?):AbsStyle<Sizing>(name, cssValueText, provider),Serializable{

    /**
     * A size of 0 passes and a negative size fails. The check reads attribute.size, not the raw
     * css text.
     */
    override fun valid(): Boolean {
        return attribute.size>=0
    }

    override fun parse(cssValueText: String): Sizing {
        return Sizing.obtain(cssValueText)
    }

    private class SingletonParser : StyleParser<FlexMaxHeight>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance():SingletonParser{
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, FlexMaxHeight> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser():StyleParser<*>{
            return SingletonParser.getInstance()
        }

    }
}
