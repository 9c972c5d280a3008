/*
 * Height overrides no behaviour, so all of its parsing and validation come from Size; it only adds
 * a serial version and a shared parser. It has the same shape as MaxWidth and MinWidth, which also
 * extend Size.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies the height of your views.
 */
class Height(name: String, cssValueText: String, styleProvider: StyleProvider2) : Size(name, cssValueText, styleProvider), Serializable {

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        /**
         * As a const in the companion, this compiles to a static field on Height, where Java
         * serialization looks for it.
         */
        private const val serialVersionUID = 1L

        private val HEIGHTPOOL: ConcurrentHashMap<String, Height> = ConcurrentHashMap(256)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<Height>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }

}
