/*
 * Reuses Color's parsing for a gradient's BorderStart color and narrows validity so a parsed value
 * of 0 fails; obtainParser returns one shared parser instance.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable

/**
 * A gradient's BorderStart color; a color of 0 counts as not set.
 */
class BorderStartColor(name: String, cssValueText: String, provider: StyleProvider2?) :
    Color(name, cssValueText, provider), Serializable {

    override fun valid(): Boolean {
        // In ARGB, 0 is fully transparent black, so "#00000000" parses but is treated as unset.
        return super.valid() && attribute != 0
    }

    private class Parser : StyleParser<BorderStartColor>() {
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
