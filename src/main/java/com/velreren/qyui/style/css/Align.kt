/*
 * Maps a fixed set of alignment keywords to Aligning values as an AbsStyle subtype, and exposes
 * one shared parser for that type. parse does the text-to-value conversion. obtainParser on the
 * companion returns the ParserHolder singleton, which is created once when the holder's companion
 * is first loaded and then returned unchanged on every call.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Aligning
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 对齐板式
 */
open class Align(name: String, cssValueText: String, provider: StyleProvider2?) :
    AbsStyle<Aligning>(name, cssValueText, provider), Serializable {

    private class ParserHolder : StyleParser<Align>() {

        companion object {

            private var INSTANCE = ParserHolder()

            fun getInstance(): ParserHolder {
                return INSTANCE
            }
        }
    }

    /**
     * Matching is exact and case-sensitive. "center" gives CENTER, but "Center" or " center" with
     * a leading space matches no branch, and the method returns null.
     */
    override fun parse(cssValueText: String): Aligning? {
        var alignValue: Aligning? = null
        if ("center" == cssValueText) {
            alignValue = Aligning.CENTER
        } else if ("left" == cssValueText) {
            alignValue = Aligning.LEFT
        } else if ("right" == cssValueText) {
            alignValue = Aligning.RIGHT
        } else if ("top" == cssValueText) {
            alignValue = Aligning.TOP
        } else if ("bottom" == cssValueText) {
            alignValue = Aligning.BOTTOM
        }
        return alignValue

    }

    companion object {
        /**
         * serialVersionUID
         */
        private const val serialVersionUID = 1L

        /**
         * pool
         */
        private val ALIGNPOOL = ConcurrentHashMap<String, Align>(32)

        /**
         * 获取解析器
         * @return
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*>? {
            return ParserHolder.getInstance()
        }
    }
}
