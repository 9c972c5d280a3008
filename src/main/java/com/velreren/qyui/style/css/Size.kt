/*
 * A base style whose value is one Sizing parsed from the CSS text by Sizing.parse. Subclasses read
 * the parsed value through size or sizeInt.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

@Suppress("unused")
abstract class Size(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Sizing>(name, cssValueText, provider), Serializable {

    val size: Float
        get() = attribute.size
    /**
     * toInt truncates toward zero, so a size of 2.9 gives 2 and -2.9 gives -2.
     */
    val sizeInt: Int
        get() = attribute.size.toInt()

    override fun parse(cssValueText: String): Sizing? {
        return Sizing.parse(cssValueText)
    }
}
