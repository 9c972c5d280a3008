package com.velreren.qyui.util

/**
 * Compares dotted version strings part by part as numbers ("1.10" > "1.9"); a missing part counts
 * as 0 and a part that is not a number as 0.
 */
object VersionUtils {

    @JvmStatic
    fun compare(v1: String?, v2: String?): Int {
        val a = v1?.split(".") ?: emptyList()
        val b = v2?.split(".") ?: emptyList()
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) {
                return if (x < y) -1 else 1
            }
        }
        return 0
    }
}
