/*
 * Mirrors GradientCenterX for the vertical axis: the text becomes a float through StringUtils2
 * with the same 0.5f argument, and valid() rejects anything below zero.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class GradientCenterY(name: String, cssValueText: String, provider: StyleProvider2) : AbsStyle<Float>(name, cssValueText, provider), Serializable {

    /**
     * Zero passes, so 0.0 is accepted while -0.1 is rejected.
     */
    override fun valid(): Boolean {
        return attribute >= 0
    }

    override fun parse(cssValueText: String): Float {
        return StringUtils2.parseFloat(cssValueText, 0.5f)
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, GradientCenterY> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            // Returned as StyleParser<*> so callers never see the private ParserSingleton type.
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<GradientCenterY>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }
}
