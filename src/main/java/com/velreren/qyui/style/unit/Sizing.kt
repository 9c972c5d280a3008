package com.velreren.qyui.style.unit

import com.velreren.qyui.screen.ScreenCompat
import com.velreren.qyui.util.Logger
import com.velreren.qyui.util.StringUtils2
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Parses CSS-like size strings into values holding a unit, the number as written and a size to
 * use, and pools each result by its exact input string. parse picks the unit by suffix in a fixed
 * order and strips the suffix through parseNumber or parseValue and stripUnit. It scales only "px"
 * values through ScreenCompat.toPixels. Equality and hashing use unit and originalSize, not size.
 */
class Sizing private constructor(private val unit: SizeUnit, val originalSize: Float, val size: Float) : Serializable {

    enum class SizeUnit {
        AUTO, EXACT, PERCENT, RELATIVE, EM
    }

    fun getUnit(): SizeUnit {
        return unit
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != Sizing::class.java) {
            return false
        }
        val sizing = other as Sizing
        return if (java.lang.Float.compare(sizing.originalSize, originalSize) != 0) {
            false
        } else unit == sizing.unit
    }

    override fun hashCode(): Int {
        val f = originalSize
        // Zero, including -0f, hashes as 0 before the unit's hash is added.
        return (if (f != 0.0f) java.lang.Float.floatToIntBits(f) else 0) * 31 + unit.hashCode()
    }

    override fun toString(): String = "Sizing{size=" + size + ", originalSize=" + originalSize + ", unit=" + unit + '}'

    companion object {
        private var TAG = "Sizing"
        private val SIZINGPOOL: ConcurrentHashMap<String, Sizing>

        @JvmField
        val UNSUPPORT = Sizing(SizeUnit.EXACT, 0f, 0f)
        /**
         * These suffixes are mutable vars, so changing one alters how later strings parse, while
         * strings already pooled keep their old result.
         */
        @JvmField
        var SIZE_UNIT_AUTO = "auto"
        @JvmField
        var SIZE_UNIT_PERCENT = "%"
        @JvmField
        var SIZE_UNIT_VW = "vw"
        @JvmField
        var SIZE_UNIT_VH = "vh"
        /**
         * SIZE_UNIT_DP holds "px", which parse scales to pixels; SIZE_UNIT_PX holds "pt", which
         * parse keeps unscaled.
         */
        @JvmField
        var SIZE_UNIT_DP = "px"
        @JvmField
        var SIZE_UNIT_PX = "pt"
        @JvmField
        var SIZE_UNIT_EM = "em"

        init {
            SIZINGPOOL = ConcurrentHashMap()
        }

        @JvmStatic
        @Synchronized
        fun obtain(s: String): Sizing {
            return parse(s)
        }

        @Synchronized
        fun parse(cssValue: String): Sizing {
            // The same string returns the same pooled instance, so toPixels runs once per distinct
            // input.
            val fromPool = SIZINGPOOL[cssValue]
            if (fromPool != null) {
                return fromPool
            }
            val unit: SizeUnit
            val originalSize: Float
            val size: Float
            // Order matters: a trailing % wins, then any string containing "auto", then vh or vw,
            // then em, and anything else is EXACT.
            when {
                cssValue.endsWith(SIZE_UNIT_PERCENT) -> {
                    unit = SizeUnit.PERCENT
                    originalSize = parseValue(cssValue, unit)
                    // "50%" gives originalSize 50 and size 0.5.
                    size = originalSize / 100
                }
                cssValue.contains(SIZE_UNIT_AUTO) -> {
                    unit = SizeUnit.AUTO
                    // parseValue returns -2 for AUTO, so "auto" yields -2 for both fields.
                    size = parseValue(cssValue, unit)
                    originalSize = size
                }
                cssValue.endsWith(SIZE_UNIT_VH) || cssValue.endsWith(SIZE_UNIT_VW) -> {
                    unit = SizeUnit.RELATIVE
                    // "10vw" and "10vh" both give RELATIVE with 10, with no record of which axis.
                    size = parseValue(cssValue, unit)
                    originalSize = size
                }
                cssValue.endsWith(SIZE_UNIT_EM) -> {
                    unit = SizeUnit.EM
                    size = parseValue(cssValue, unit)
                    originalSize = size
                }
                else -> {
                    unit = SizeUnit.EXACT
                    val hasDp = cssValue.endsWith(SIZE_UNIT_DP)
                    val hasPx = cssValue.endsWith(SIZE_UNIT_PX)
                    // "8px" keeps 8 as originalSize and ScreenCompat.toPixels(8) as size; "12pt"
                    // keeps 12 for both; a bare "12" goes through StringUtils2.toFloat.
                    if (hasDp) {
                        originalSize = parseNumber(cssValue)
                        size = ScreenCompat.toPixels(originalSize)
                    } else if (hasPx) {
                        originalSize = parseNumber(cssValue)
                        size = originalSize
                    } else {
                        originalSize = StringUtils2.toFloat(cssValue)
                        size = originalSize
                    }
                }
            }
            val sizing = Sizing(unit, originalSize, size)
            // Pooled under the raw input, so "8px" and "8.0px" are separate entries that still
            // compare equal.
            SIZINGPOOL[cssValue] = sizing
            return sizing
        }

        private fun parseNumber(value: String): Float {
            if (StringUtils2.isEmpty(value)) {
                return 0f
            }
            // Drops the last two characters, the unit, and parses the rest with 0f as the default.
            return StringUtils2.parseFloat(value.substring(0, value.length - 2), 0f)
        }

        private fun parseValue(value: String, unit: SizeUnit): Float {
            if (StringUtils2.isEmpty(value)) {
                return 0f
            }
            if (unit == SizeUnit.AUTO) {
                return -2f
            }
            try {
                return StringUtils2.parseFloat(stripUnit(value, unit), 0f)
            } catch (e: Exception) {
                Logger.logException(TAG, e)
            }
            return 0f
        }

        private fun stripUnit(value: String, unit: SizeUnit): String {
            // RELATIVE, EXACT and EM lose two trailing characters; a PERCENT value loses its
            // single %, and anything else is returned unchanged.
            if (unit == SizeUnit.RELATIVE || unit == SizeUnit.EXACT || unit == SizeUnit.EM) {
                return value.substring(0, value.length - 2)
            }
            return if (unit == SizeUnit.PERCENT && value.endsWith(SIZE_UNIT_PERCENT)) {
                value.substring(0, value.length - 1)
            } else value
        }
    }


}
