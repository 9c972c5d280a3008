package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.unit.Line
import java.io.Serializable

/**
 * Specifies the line style of your views.
 */
open class LineStyle(name: String, cssValueText: String, provider: StyleProvider2) : AbsStyle<Line>(name, cssValueText, provider), Serializable {

    /**
     * Only Line.UNKNOWN is rejected; SOLID, DASHED and DOTTED all pass.
     */
    override fun valid(): Boolean {
        return attribute != Line.UNKNOWN
    }

    /**
     * Matching is case-sensitive, so "Solid" or any unknown keyword becomes UNKNOWN and fails
     * validation.
     */
    override fun parse(cssValueText: String): Line {
        return when (cssValueText) {
            "solid" -> Line.SOLID
            "dashed" -> Line.DASHED
            "dotted" -> Line.DOTTED
            else -> Line.UNKNOWN
        }
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    companion object {

        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return ParserSingleton.instance
        }

    }

    /**
     * Private, so callers see it only as StyleParser<*> from obtainParser().
     */
    private class ParserSingleton : StyleParser<LineStyle>() {

        // Shared parser instance handed out by obtainParser()
        companion object {
            var instance = ParserSingleton()
                private set
        }
    }


}
