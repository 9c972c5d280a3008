package com.velreren.qyui.style.unit

/**
 * css line styles of a border.
 */
enum class Line {
    SOLID, DASHED, DOTTED, UNKNOWN
}
