/*
 * Declares a serializable style that adds no parsing or validation of its own, so both come from
 * Size. It supplies its own parser object through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.parser.StyleParser
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class FlexBasisStyle constructor(name: String, cssValueText: String, provider: StyleProvider2?):Size(name, cssValueText, provider),Serializable {

    private class SingletonParser : StyleParser<FlexBasisStyle>(){
        companion object{
            private var instance: SingletonParser = SingletonParser()
            fun getInstance(): SingletonParser {
                return instance
            }
        }


    }

    companion object{

        private const val serialVersionUID = 1L

        private val HEIGHTPOOL: ConcurrentHashMap<String, FlexBasisStyle> = ConcurrentHashMap(256)

        /**
         * JvmStatic lets Java code call FlexBasisStyle.obtainParser() directly. The return type is
         * widened to StyleParser<*> because the private parser class cannot appear in a public
         * signature.
         */
        @JvmStatic
        fun obtainParser(): StyleParser<*> {
            return SingletonParser.getInstance()
        }

    }
}
