package com.velreren.qyui.style.unit

import java.io.Serializable

/**
 * A shadow: offsets and blur radius in pixels, and its color.
 */
data class ShadowUnit(val dy: Float, val radius: Float, val dx: Float, val color: Int) : Serializable
