package com.velreren.qyui.style.render.manager

/**
 * Renders styles of the theme on one view: by css class name, or by a style given as text (a
 * class name of the theme).
 */
interface ViewRenderer<V> {
    fun renderByClassName(cssClassName: String)

    fun applyStyle(cssStyle: String) {
        renderByClassName(cssStyle)
    }
}
