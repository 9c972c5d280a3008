/*
 * Describes a shape's corner radii as four Sizing values plus derived floats. radii holds eight
 * floats, an x and a y for each corner, clockwise from top-left, and radius holds the shared value
 * when all four corners match. The Int getters truncate each corner's pixel size.
 * isCornersIdentical and isValid read the derived fields, while equals and hashCode compare only
 * the four corner Sizings.
 */
package com.velreren.qyui.style.unit

import java.io.Serializable
import java.util.Arrays

class Cornering : Serializable {

    private var mCorner: Sizing? = null

    private var mTopLeft: Sizing? = null

    private var mTopRight: Sizing? = null

    private var mBottomRight: Sizing? = null

    private var mBottomLeft: Sizing? = null

    var radii: FloatArray? = null
        private set

    var radius: Float? = null
        private set

    val topLeft: Int
        get() = mTopLeft!!.size.toInt()

    val topRight: Int
        get() = mTopRight!!.size.toInt()

    val bottomRight: Int
        get() = mBottomRight!!.size.toInt()

    val bottomLeft: Int
        get() = mBottomLeft!!.size.toInt()

    /**
     * Runs before either constructor body, so every corner starts at the shared zero UNSUPPORT
     * instance.
     */
    init {
        mCorner = Sizing.UNSUPPORT
        mTopLeft = Sizing.UNSUPPORT
        mTopRight = Sizing.UNSUPPORT
        mBottomRight = Sizing.UNSUPPORT
        mBottomLeft = Sizing.UNSUPPORT
    }

    constructor(radius: Sizing) {
        mCorner = Sizing.UNSUPPORT
        mTopLeft = Sizing.UNSUPPORT
        mTopRight = Sizing.UNSUPPORT
        mBottomRight = Sizing.UNSUPPORT
        mBottomLeft = Sizing.UNSUPPORT
        mCorner = radius
        this.radius = radius.size
        // All eight slots, x and y of each corner, take the one pixel size: a Sizing of size 6
        // gives eight 6f entries and radius 6f.
        radii = FloatArray(8)
        Arrays.fill(radii, this.radius!!)
        mTopLeft = radius
        mTopRight = radius
        mBottomRight = radius
        mBottomLeft = radius
    }

    constructor(topLeft: Sizing, topRight: Sizing, bottomRight: Sizing, bottomLeft: Sizing) {
        mCorner = Sizing.UNSUPPORT
        mTopLeft = Sizing.UNSUPPORT
        mTopRight = Sizing.UNSUPPORT
        mBottomRight = Sizing.UNSUPPORT
        mBottomLeft = Sizing.UNSUPPORT
        mTopLeft = topLeft
        mTopRight = topRight
        mBottomRight = bottomRight
        mBottomLeft = bottomLeft
        radii = FloatArray(8)
        // Each y slot gets the corner's pixel size and the matching x slot copies it, so every
        // corner has equal x and y radii.
        radii!![TOP_LEFT_Y] = topLeft.size
        radii!![TOP_LEFT_X] = radii!![TOP_LEFT_Y]
        radii!![TOP_RIGHT_Y] = topRight.size
        radii!![TOP_RIGHT_X] = radii!![TOP_RIGHT_Y]
        radii!![BOTTOM_RIGHT_Y] = bottomRight.size
        radii!![BOTTOM_RIGHT_X] = radii!![BOTTOM_RIGHT_Y]
        radii!![BOTTOM_LEFT_Y] = bottomLeft.size
        radii!![BOTTOM_LEFT_X] = radii!![BOTTOM_LEFT_Y]
        // Float equality on the pixel sizes: corners 4, 4, 4, 4 set radius to 4f, while 4, 4, 8, 4
        // leave it null, so isCornersIdentical reports false.
        if (radii!![TOP_LEFT_X] == radii!![TOP_RIGHT_X]
                && radii!![BOTTOM_RIGHT_X] == radii!![TOP_LEFT_X]
                && radii!![BOTTOM_LEFT_X] == radii!![TOP_LEFT_X]) {
            radius = radii!![TOP_LEFT_X]
        }
    }


    fun isCornersIdentical(): Boolean {
        return radius != null
    }

    fun isValid(): Boolean {
        // Both constructors fill radii, so any constructed instance reports valid.
        return radii != null || radius != null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != Cornering::class.java) {
            return false
        }
        val cornering = other as Cornering
        // mCorner, radii and radius take no part here, and Sizing equality checks only unit and
        // originalSize.
        if (mTopLeft != cornering.mTopLeft) {
            return false
        }
        if (mTopRight != cornering.mTopRight) {
            return false
        }
        if (mBottomRight != cornering.mBottomRight) {
            return false
        }
        return mBottomLeft == cornering.mBottomLeft
    }

    override fun hashCode(): Int {
        var i = mTopLeft!!.hashCode()
        i = 31 * i + mTopRight!!.hashCode()
        i = 31 * i + mBottomRight!!.hashCode()
        i = 31 * i + mBottomLeft!!.hashCode()
        return i
    }

    companion object {
        private const val serialVersionUID = 1L
        private const val TOP_LEFT_X = 0
        private const val TOP_LEFT_Y = 1
        private const val TOP_RIGHT_X = 2
        private const val TOP_RIGHT_Y = 3
        private const val BOTTOM_RIGHT_X = 4
        private const val BOTTOM_RIGHT_Y = 5
        private const val BOTTOM_LEFT_X = 6
        private const val BOTTOM_LEFT_Y = 7
    }
}
