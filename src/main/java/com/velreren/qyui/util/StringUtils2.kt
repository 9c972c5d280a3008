package com.velreren.qyui.util

/**
 * Lenient parsing for css values: a value that does not parse gives the default.
 */
object StringUtils2 {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isNullOrEmpty(s: CharSequence?): Boolean = isEmpty(s)

    @JvmStatic
    @JvmOverloads
    fun parseFloat(s: String?, defaultValue: Float = 0f): Float {
        return s?.trim()?.toFloatOrNull() ?: defaultValue
    }

    @JvmStatic
    @JvmOverloads
    fun parseInt(s: String?, defaultValue: Int = 0): Int {
        val text = s?.trim() ?: return defaultValue
        return text.toIntOrNull() ?: text.toFloatOrNull()?.toInt() ?: defaultValue
    }

    /**
     * Like parseFloat, but a value that does not parse throws NumberFormatException.
     */
    @JvmStatic
    fun toFloat(s: String): Float = s.trim().toFloat()
}
