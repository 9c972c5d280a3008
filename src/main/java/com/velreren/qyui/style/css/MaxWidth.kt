/*
 * MaxWidth is a Size with no overrides: its parsing and validation are inherited, and the class
 * only pins a serial version and exposes one shared parser through obtainParser().
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies the max width of your views.
 */
class MaxWidth(name: String, cssValueText: String, provider: StyleProvider2) : Size(name, cssValueText, provider), Serializable {

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val MAX_WIDTH_POOL: ConcurrentHashMap<String, MaxWidth> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<MaxWidth>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }

}
