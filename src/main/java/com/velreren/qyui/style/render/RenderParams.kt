package com.velreren.qyui.style.render

import com.velreren.qyui.style.StyleSet

/**
 * One render call: the style set, the policy, and the view's original width and height
 * (-2 = wrap_content when the view gives none).
 */
class RenderParams(
    val styleSet: StyleSet,
    val policy: RenderPolicy = RenderPolicy.DEFAULT,
    val width: Int = -2,
    val height: Int = -2
)
