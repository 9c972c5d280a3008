/*
 * Holds a top position for flex layout as a Sizing read from CSS text. Its companion hands out one
 * shared parser, and Java code reaches that parser through the static obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FlexPositionTop(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Sizing>(name, cssValueText, provider), Serializable {

    /**
     * Accepts a size of zero or more, so 0 passes and -4 fails.
     */
    override fun valid(): Boolean = attribute.size >= 0

    override fun parse(cssValueText: String): Sizing? {
        return Sizing.obtain(cssValueText)
    }

    companion object {

        private val POOL = ConcurrentHashMap<String, FlexPositionTop>(8)
        @JvmStatic private val serialVersionUID  =1L

        private object FlexPositionTopParser : StyleParser<FlexPositionTop>()

        fun getParser(): StyleParser<*>  {
            return  FlexPositionTopParser
        }

        @JvmStatic fun obtainParser(): StyleParser<*> = getParser()
    }
}
