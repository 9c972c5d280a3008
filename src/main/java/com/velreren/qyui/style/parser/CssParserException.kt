/*
 * Runtime error raised during CSS parsing, optionally carrying the parse context as cssParserInfo.
 */
package com.velreren.qyui.style.parser

import androidx.annotation.Keep

@Keep
class CssParserException(message: String, cause: Throwable? = null) : RuntimeException(message, cause) {

    var cssParserInfo: CssParserInfo? = null

}
