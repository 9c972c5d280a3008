/*
 * Applies the base view styles first, then copies each valid flex container style onto the
 * layout's yoga node; a missing or invalid style leaves that node property unchanged.
 */
package com.velreren.qyui.style.render

import com.velreren.qyui.flexbox.yoga.AbsYogaLayout

/**
 * Flex layout render: the base styles plus the flex container styles on the layout's yoga node.
 */
open class AbsYogaLayoutStyleRender<V : AbsYogaLayout> : ViewGroupStyleRender<V>() {

    override fun applyRenderParams(view: V, params: RenderParams) {
        super.applyRenderParams(view, params)
        val set = params.styleSet
        val node = view.yogaNode
        set.flexDirectionStyle?.takeIf { it.valid() }?.let { node.flexDirection = it.attribute }
        // The align and justify values can be null even when valid, so they are assigned only when
        // non-null.
        set.flexJustifyContentStyle?.takeIf { it.valid() }?.let { s -> s.attribute?.let { node.justifyContent = it } }
        set.flexAlignItem?.takeIf { it.valid() }?.let { s -> s.attribute?.let { node.alignItems = it } }
        set.flexAlignContent?.takeIf { it.valid() }?.let { s -> s.attribute?.let { node.alignContent = it } }
        set.flexWrapStyle?.takeIf { it.valid() }?.let { node.wrap = it.attribute }
        // Node properties changed outside the view system, so a new measure pass is requested;
        // AbsYogaLayout.onMeasure then runs calculateLayout with the new values.
        view.requestLayout()
    }
}
