/*
 * Margin adds nothing to Space beyond a serial version and a shared parser, so its values are
 * parsed and checked by Space. Its provider must be non-null, unlike Padding, which also extends
 * Space but accepts a null provider.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies the margin of your views.
 */
class Margin(name: String, cssValueText: String, provider: StyleProvider2) : Space(name, cssValueText, provider), Serializable {

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, Margin> = ConcurrentHashMap(1024)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<Margin>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            /**
             * One instance per class loader, shared by every Margin.
             */
            var instance = ParserSingleton()
                private set
        }
    }
}
