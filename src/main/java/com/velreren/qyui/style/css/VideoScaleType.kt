/*
 * Reduces a video scale value to one of two string codes: FIT_END for exactly "1" and DEFAULT for
 * everything else.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.util.concurrent.ConcurrentHashMap

/**
 * 中台视频缩放样式
 */
class VideoScaleType(name: String, cssValueText: String, provider: StyleProvider2?) : AbsStyle<String>(
    name,
    cssValueText,
    provider
) {
    override fun parse(cssValueText: String): String {
        // The hash comparison only narrows the candidates and the equality check decides, so a
        // different string with the same hash still gets DEFAULT. Input such as "2" or "" goes
        // straight to DEFAULT.
        return when (cssValueText.hashCode()) {
            49 -> {
                if (cssValueText == FIT_END) FIT_END else DEFAULT
            }
            else -> {
                DEFAULT
            }

        }
    }

    companion object {

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return VideoScaleTypeParserHolder.instance
        }

        private val POOL: ConcurrentHashMap<String, VideoScaleType> = ConcurrentHashMap()

        const val DEFAULT = "0"
        const val FIT_END = "1"
    }

    private class VideoScaleTypeParserHolder : StyleParser<VideoScaleType>() {

        companion object {
            val instance = VideoScaleTypeParserHolder()
        }
    }
}
