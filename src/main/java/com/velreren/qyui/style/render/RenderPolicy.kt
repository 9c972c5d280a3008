package com.velreren.qyui.style.render

/**
 * How a style set is rendered: DEFAULT applies the view's size, spacing, background and its own
 * styles.
 */
enum class RenderPolicy {
    DEFAULT
}
