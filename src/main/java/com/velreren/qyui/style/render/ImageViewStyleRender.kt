package com.velreren.qyui.style.render

import android.widget.ImageView

/**
 * ImageView render: the base styles plus the image scale type.
 */
open class ImageViewStyleRender<V : ImageView> : BaseStyleRender<V>() {

    override fun applyRenderParams(view: V, params: RenderParams) {
        super.applyRenderParams(view, params)
        val scaleType = params.styleSet.imageScaleType
        if (scaleType != null && scaleType.valid()) {
            view.scaleType = scaleType.attribute
        }
    }
}
