/*
 * Turns a digit string into an Android ImageView.ScaleType, with CENTER_CROP as the fallback for
 * anything it does not recognise. Unlike its sibling styles, it is not Serializable and keeps no
 * serial version.
 */
package com.velreren.qyui.style.css

import android.widget.ImageView
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.util.concurrent.ConcurrentHashMap

class ImageScaleType(name: String, cssValueText: String, provider: StyleProvider2) : AbsStyle<ImageView.ScaleType>(name, cssValueText, provider) {

    /**
     * Matching is exact string equality, so "3" gives FIT_XY, while " 3", "03" and "9" all fall to
     * the else branch and give CENTER_CROP, the same result as "0".
     */
    override fun parse(cssValueText: String): ImageView.ScaleType {
         return when (cssValueText) {
            CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
            FIT_CENTER -> ImageView.ScaleType.FIT_CENTER
            CENTER_INSIDE -> ImageView.ScaleType.CENTER_INSIDE
            FIT_XY -> ImageView.ScaleType.FIT_XY
            FIT_END -> ImageView.ScaleType.FIT_END
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    @Suppress("unused")
    companion object {

        /**
         * Codes run from 0 to 4. FIT_START, CENTER and MATRIX have no code, so parse() can never
         * produce them.
         */
        private const val CENTER_CROP = "0"

        private const val FIT_CENTER = "1"

        private const val CENTER_INSIDE = "2"
        private const val FIT_XY = "3"
        private const val FIT_END = "4"

        private val POOL: ConcurrentHashMap<String, ImageScaleType> = ConcurrentHashMap()

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    private class ParserSingleton : StyleParser<ImageScaleType>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }
}
