/*
 * Parses corner radii from css text into a Cornering and adds the Cornering's own isValid check to
 * the base validity. parse delegates to parseCompletely, which subclasses can also call since the
 * class is open and the method protected; obtainParser returns one shared parser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Cornering
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

/**
 * Corner radii: one size for all corners, or four sizes for top-left, top-right, bottom-right and
 * bottom-left.
 */
open class BorderRadius(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Cornering>(name, cssValueText, provider), Serializable {

    override fun valid(): Boolean {
        // attribute.isValid() is reached only once super.valid() holds.
        return super.valid() && attribute.isValid()
    }

    override fun parse(cssValueText: String): Cornering? {
        return parseCompletely(cssValueText)
    }

    /**
     * Any token count other than one or four gives null.
     */
    protected fun parseCompletely(cssValueText: String): Cornering? {
        // Splitting on single spaces leaves empty tokens where spaces repeat; filtering drops
        // them, so "4px  8px" still counts as two parts.
        val parts = cssValueText.trim().split(" ").filter { it.isNotEmpty() }
        return when (parts.size) {
            1 -> Cornering(Sizing.parse(parts[0]))
            // Tokens go to the Cornering constructor in text order, each parsed by Sizing.parse.
            4 -> Cornering(Sizing.parse(parts[0]), Sizing.parse(parts[1]), Sizing.parse(parts[2]), Sizing.parse(parts[3]))
            else -> null
        }
    }

    private class Parser : StyleParser<BorderRadius>() {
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
