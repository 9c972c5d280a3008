/*
 * Describes a gradient angle style: the CSS text is read as an integer, and only non-negative
 * values pass the validity check. A companion hands out one shared parser for the class, and the
 * pinned serial version keeps Java serialization stable for this Serializable style.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class GradientAngle(name: String, cssValueText: String, provider: StyleProvider2) : AbsStyle<Int>(name, cssValueText, provider), Serializable {

    /**
     * Any attribute of 0 or more counts as valid, so -90 fails while 0 and 270 pass.
     */
    override fun valid(): Boolean {
        return attribute >= 0
    }

    override fun parse(cssValueText: String): Int {
        return StringUtils2.parseInt(cssValueText)
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, GradientAngle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<GradientAngle>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }

}
