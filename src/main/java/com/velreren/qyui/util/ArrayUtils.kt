/*
 * isNullOrEmpty treats a null array and a zero-length array alike, returning true for both.
 */
package com.velreren.qyui.util

object ArrayUtils {

    @JvmStatic
    fun <T> isNullOrEmpty(os: Array<out T?>?): Boolean {
        return os == null || os.isEmpty()
    }
}
