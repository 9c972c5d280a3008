package com.velreren.qyui.style.render

import android.view.View

/**
 * Applies a style set to a view of kind V.
 */
interface StyleRender<V : View> {
    fun render(view: V, params: RenderParams)
}
