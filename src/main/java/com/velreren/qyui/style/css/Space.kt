/*
 * A base style whose value is a Spacing with top, right, bottom and left sides parsed from
 * space-separated CSS text. parse first looks the text up in a cache shared by every subclass and
 * only on a miss calls parseCompletely, which handles one value for all sides or up to four values
 * in top, right, bottom, left order. The side getters read the parsed Spacing.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.style.unit.Spacing
import com.velreren.qyui.util.ArrayUtils
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

@Suppress("unused")
abstract class Space(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<Spacing>(name, cssValueText, provider), Serializable {
    val bottom: Int
        get() = attribute.bottom
    val left: Int
        get() = attribute.left
    val right: Int
        get() = attribute.right
    val top: Int
        get() = attribute.top

    /**
     * Returns null for null or empty text, for text made only of spaces, and for a single value
     * that Sizing.parse reports as UNSUPPORT.
     */
    protected fun parseCompletely(name: String, cssText: String): Spacing? {
        if (StringUtils2.isNullOrEmpty(cssText)) {
            return null
        }
        // Split the Spacing
        val spacings = cssText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Splitting "   " gives four empty strings that dropLastWhile removes, leaving an empty
        // array, so blank text returns null here.
        if (ArrayUtils.isNullOrEmpty(spacings)) {
            return null
        }
        // One of the size was configured,that it will be apply with all properties

        if (spacings.size == 1) {
            val dim = Sizing.parse(spacings[0])
            if (dim != Sizing.UNSUPPORT) {
                val spacing = Spacing()
                spacing
                        .sizeRight = dim
                spacing
                        .sizeLeft = dim
                spacing
                        .sizeBottom = dim
                spacing
                        .sizeTop = dim
                return spacing
            }
            return null
        } else {
            // k counts only non-empty tokens, so "1px  2px" sets top and right even with the
            // doubled space. Text with a leading space such as " 4px" splits into ["", "4px"],
            // takes this branch and sets only top. Tokens past the fourth are parsed but not
            // stored, and here each parsed Sizing is stored whatever it is.
            var k = 0
            var size: Sizing
            val thiz = Spacing()
            for (field in spacings) {
                val spacing = field.trim()
                if (StringUtils2.isNullOrEmpty(spacing)) {
                    continue
                }
                size = Sizing.parse(spacing)
                when (k) {
                    0 -> thiz.sizeTop = size
                    1 -> thiz.sizeRight = size
                    2 -> thiz.sizeBottom = size
                    3 -> thiz.sizeLeft = size
                }
                ++k
            }
            return thiz
        }
    }

    /**
     * The cache key is the text alone, so two Space subclasses given the same text get back the
     * same Spacing object. A null result is never cached, so unparsable text is parsed again on
     * each call.
     */
    override fun parse(cssValueText: String): Spacing? {
        var spacing = pool[cssValueText]
        if (spacing == null) {
            spacing = parseCompletely(name, cssValueText)
            if (spacing != null) {
                pool[cssValueText] = spacing
            }
        }
        return spacing
    }

    companion object {
        /**
         * Created once for the Space class and shared by all its subclasses and threads, which is
         * why a ConcurrentHashMap is used.
         */
        private val pool: ConcurrentHashMap<String, Spacing> = ConcurrentHashMap(256)
    }
}
