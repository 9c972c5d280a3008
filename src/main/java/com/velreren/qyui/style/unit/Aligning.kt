package com.velreren.qyui.style.unit

/**
 * css align values.
 */
enum class Aligning {
    CENTER, LEFT, RIGHT, TOP, BOTTOM
}
