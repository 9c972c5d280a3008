/*
 * Holds four per-side Sizing values, each starting at Sizing.UNSUPPORT, and exposes them as Int
 * pixel sizes truncated toward zero. The sides are public nullable vars. equals and hashCode
 * accept null, but the Int getters throw NullPointerException for a side set to null.
 */
package com.velreren.qyui.style.unit

import java.io.Serializable

class Spacing : Serializable {

    var sizeLeft: Sizing? = Sizing.UNSUPPORT

    var sizeTop: Sizing? = Sizing.UNSUPPORT

    var sizeRight: Sizing? = Sizing.UNSUPPORT

    var sizeBottom: Sizing? = Sizing.UNSUPPORT

    /**
     * A side of 12.7 pixels reads as 12.
     */
    val left: Int
        get() = sizeLeft!!.size.toInt()

    val top: Int
        get() = sizeTop!!.size.toInt()

    val right: Int
        get() = sizeRight!!.size.toInt()

    val bottom: Int
        get() = sizeBottom!!.size.toInt()

    /**
     * Two spacings are equal when each pair of side Sizings is, which compares unit and
     * originalSize but not the pixel size.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != Spacing::class.java) {
            return false
        }
        val spacing = other as Spacing
        if (sizeLeft != spacing.sizeLeft) {
            return false
        }
        if (sizeTop != spacing.sizeTop) {
            return false
        }
        return if (sizeRight != spacing.sizeRight) {
            false
        } else sizeBottom == spacing.sizeBottom
    }

    override fun hashCode(): Int {
        var result = sizeLeft?.hashCode() ?: 0
        result = 31 * result + (sizeTop?.hashCode() ?: 0)
        result = 31 * result + (sizeRight?.hashCode() ?: 0)
        result = 31 * result + (sizeBottom?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Spacing(sizeLeft=$sizeLeft, sizeTop=$sizeTop, sizeRight=$sizeRight, sizeBottom=$sizeBottom)"

    companion object {
        private const val serialVersionUID = 1L
    }

}
