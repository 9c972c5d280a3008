/*
 * InnerAlign reuses Align entirely, adding only a serial version and its own shared parser. It is
 * declared open, so other styles may subclass it and inherit the same parsing.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Specifies the align of your views.
 */
open class InnerAlign(name: String, cssValueText: String, provider: StyleProvider2) :
        Align(name, cssValueText, provider), Serializable {

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        private val POOL: ConcurrentHashMap<String, InnerAlign> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    /**
     * Its type argument is InnerAlign, which separates this parser from any parser built for Align
     * itself.
     */
    private class ParserSingleton : StyleParser<InnerAlign>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }
}
