/*
 * Gives a border's width its own style type, taking all parsing and validity from Size;
 * obtainParser returns the single Parser instance held in the nested companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable

/**
 * The width of a view's border.
 */
open class BorderWidth(name: String, cssValueText: String, provider: StyleProvider2?) :
    Size(name, cssValueText, provider), Serializable {

    private class Parser : StyleParser<BorderWidth>() {
        companion object {
            val instance = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return Parser.instance
        }
    }
}
