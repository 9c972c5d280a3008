/*
 * Padding is a Space subclass that overrides nothing, so its values are parsed and checked by
 * Space. It is open for further subclassing, and its provider may be null, which it passes on to
 * Space unchanged.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies the padding of your views.
 */
open class Padding(name: String, cssValueText: String, provider: StyleProvider2?) : Space(name, cssValueText, provider), Serializable {

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, Padding> = ConcurrentHashMap(256)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    /**
     * Shared by all Padding styles. It is created when this nested class is first touched, not
     * when Padding loads.
     */
    private class ParserSingleton : StyleParser<Padding>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }

}
