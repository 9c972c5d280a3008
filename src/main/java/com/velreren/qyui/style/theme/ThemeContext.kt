/*
 * Gives fixed answers whatever the arguments: isEnabled is false, applyStyle returns null and
 * getLastUpdated returns 0.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.style.StyleSet

class ThemeContext {

    fun isEnabled(): Boolean = false

    fun applyStyle(name: String?, style: String?, styleSet: StyleSet?): StyleSet? = null

    fun getLastUpdated(): Long = 0
}
