/*
 * Reads a flex-shrink factor as a Float from CSS text and offers one shared parser through its
 * companion. valid() then limits the factor to zero or more.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc: flex-shrink: shrink:1 或是 0,也可设置为小数:0.11,1.71,1.35
     Flex项目将被Flex容器收缩的程度。
 */
 class FlexShrinkStyle(name: String, cssValueText: String, provider: StyleProvider2?) :
         AbsStyle<Float>(name, cssValueText, provider), Serializable {

    /**
     * Zero is allowed and negative factors fail, so 0.11 passes and -1 fails. A NaN attribute also
     * fails, since every comparison with NaN is false.
     */
    override fun valid(): Boolean = attribute.toFloat() >= 0

    override fun parse(cssValueText: String): Float? {
        return StringUtils2.parseFloat(cssValueText)
    }

    companion object {

        private val POOL = ConcurrentHashMap<String, FlexShrinkStyle>(8)
        @JvmStatic private val serialVersionUID  =1L

        private object FlexShrinkStyleParser : StyleParser<FlexShrinkStyle>()

        fun getParser(): StyleParser<*>  {
            return  FlexShrinkStyleParser
        }

        @JvmStatic fun obtainParser(): StyleParser<*> = getParser()
    }
}
