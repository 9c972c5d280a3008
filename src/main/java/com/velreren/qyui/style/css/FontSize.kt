/*
 * Holds a font size as a Sizing parsed from CSS text, together with an integer originalSize. Both
 * take part in equality and hashing, and the companion provides one shared parser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FontSize(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Sizing>(name, cssValueText, provider), Serializable {

    var originalSize = 0

    /**
     * Computed on every read from the attribute.
     */
    val size: Float
        get() = attribute.size

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Exact class comparison means an instance of a subclass never equals a FontSize, even
        // with the same values.
        if (other == null || FontSize::class.java != other::class.java)
            return false

        val fontSize = other as FontSize?

        return if (!super.equals(other)) false else originalSize == fontSize!!.originalSize
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixes in originalSize the same way equals does, so equal objects hash alike; for
        // example, base hash 7 and originalSize 12 give 31*7+12 = 229.
        result = 31 * result + originalSize
        return result
    }

    override fun valid(): Boolean {
        return attribute.size >= 0
    }

    companion object {
        private var FONTSIZEPOOL = ConcurrentHashMap<String, FontSize>(32)
        @JvmStatic private val serialVersionUID = 1L


        private object FontSizeParser : StyleParser<FontSize>()


        fun getParser(): StyleParser<*> {
            return FontSizeParser
        }

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return getParser()
        }
    }

    override fun parse(cssValueText: String): Sizing? {
        return Sizing.obtain(cssValueText)

    }
}
