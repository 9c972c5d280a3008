package com.velreren.qyui.style.render

import android.widget.LinearLayout
import com.velreren.qyui.style.css.Align

/**
 * LinearLayout render: the base styles plus the gravity of its children from align.
 */
open class LinearLayoutStyleRender<V : LinearLayout> : ViewGroupStyleRender<V>() {

    override fun applyAlign(view: V, align: Align?) {
        if (align != null && align.valid()) {
            view.gravity = gravityOf(align.attribute)
        }
    }
}
