package com.velreren.qyui.style.unit

import java.io.Serializable

/**
 * A linear gradient: its angle in degrees, start and end colors, and an optional middle color.
 */
data class GradientUnit(
    val angle: Int?,
    val startColor: Int,
    val centerColor: Int? = null,
    val endColor: Int
) : Serializable
