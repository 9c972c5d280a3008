package com.velreren.qyui.style.unit

/**
 * css text-decoration values.
 */
enum class Decoration {
    NONE, UNDERLINE, OVERLINE, THROUGHLINE
}
