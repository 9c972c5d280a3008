package com.velreren.qyui.style.provider

import com.velreren.qyui.style.AbsStyle

/**
 * Gives styles by key; a style whose value is a reference ("$width") looks the referenced style up
 * here.
 */
interface StyleProvider2 {
    fun getStyle(styleKey: String): AbsStyle<*>?
}
