/*
 * Expands short #RGB colors, then lets Color.parseColor read the text; parse failures become null,
 * which parseColor replaces with the caller's default.
 */
package com.velreren.qyui.util

import android.graphics.Color

/**
 * Parses css colors: "#RGB", "#RRGGBB", "#AARRGGBB" and the names android.graphics.Color knows.
 */
object ColorUtils {

    @JvmStatic
    fun parseColorOrNull(text: String?): Int? {
        var value = text?.trim() ?: return null
        // Example: " #f0a " trims to "#f0a" and becomes "#ff00aa"; text of any other length passes
        // through unchanged.
        if (value.length == 4 && value.startsWith("#")) {
            // #RGB -> #RRGGBB
            value = "#" + value[1] + value[1] + value[2] + value[2] + value[3] + value[3]
        }
        return try {
            Color.parseColor(value)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IndexOutOfBoundsException) {
            null
        }
    }

    @JvmStatic
    fun parseColor(text: String?, defaultColor: Int): Int = parseColorOrNull(text) ?: defaultColor
}
