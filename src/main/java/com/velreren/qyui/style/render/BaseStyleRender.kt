/*
 * Applies a style set to any view in a fixed order: size, then padding and margin, then
 * background, min width and align, each step skipping a style that is missing or invalid. The
 * background is one GradientDrawable per color state, combined in a StateListDrawable when pressed
 * or selected colors exist. Subclasses extend applyRenderParams or override applyAlign and
 * applyMinWidth, and gravityOf is shared with renders such as the LinearLayout one.
 */
package com.velreren.qyui.style.render

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.css.Align
import com.velreren.qyui.style.css.Color
import com.velreren.qyui.style.css.MinWidth
import com.velreren.qyui.style.unit.Aligning

/**
 * Renders what every view has: size, margin, padding, min width, and a background made of its
 * color or gradient, border and corners, with pressed and selected colors as states.
 */
open class BaseStyleRender<V : View> : StyleRender<V> {

    override fun render(view: V, params: RenderParams) {
        applyRenderParams(view, params)
    }

    /**
     * Order matters: applySize may install new layout params, and applySpacing reads them to set
     * margins.
     */
    open fun applyRenderParams(view: V, params: RenderParams) {
        val set = params.styleSet
        applySize(view, set, params)
        applySpacing(view, set)
        applyBackground(view, set)
        applyMinWidth(view, set.minWidth)
        applyAlign(view, set.align)
    }

    private fun applySize(view: V, set: StyleSet, params: RenderParams) {
        val width = set.width
        val height = set.height
        if (width == null && height == null) {
            return
        }
        // Without existing params, fresh ones are built from the original width and height in
        // params, -2 by default; only dimensions that are set and valid overwrite them.
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(params.width, params.height)
        if (width != null && width.valid()) {
            lp.width = width.sizeInt
        }
        if (height != null && height.valid()) {
            lp.height = height.sizeInt
        }
        // Reassigning layoutParams makes the view request a new layout; changing lp alone would
        // not.
        view.layoutParams = lp
    }

    private fun applySpacing(view: V, set: StyleSet) {
        val padding = set.padding
        if (padding != null && padding.valid()) {
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }
        val margin = set.margin
        val lp = view.layoutParams
        // Margins take effect only when the params support them; plain ViewGroup.LayoutParams,
        // such as those built in applySize, leave the margin unset.
        if (margin != null && margin.valid() && lp is ViewGroup.MarginLayoutParams) {
            lp.setMargins(margin.left, margin.top, margin.right, margin.bottom)
            view.layoutParams = lp
        }
    }

    private fun applyBackground(view: V, set: StyleSet) {
        // No normal shape means nothing to draw: the current background stays, even when pressed
        // or selected colors are set.
        val normal = createShape(set, set.backgroundColor) ?: return
        // Pressed and selected shapes share the normal shape's gradient, border and corners; only
        // the fill color differs.
        val pressed = set.backgroundPressedColor?.let { createShape(set, it) }
        val selected = set.backgroundSelectedColor?.let { createShape(set, it) }
        if (pressed == null && selected == null) {
            view.background = normal
            return
        }
        val states = StateListDrawable()
        // StateListDrawable takes the first matching entry, so pressed wins over selected, and the
        // empty state set, added last, is the fallback.
        pressed?.let { states.addState(intArrayOf(android.R.attr.state_pressed), it) }
        selected?.let { states.addState(intArrayOf(android.R.attr.state_selected), it) }
        states.addState(intArrayOf(), normal)
        view.background = states
    }

    /**
     * Null when the set has no color, gradient, border or corners to draw.
     */
    private fun createShape(set: StyleSet, color: Color?): Drawable? {
        val gradient = set.backgroundGradient
        val borderWidth = set.borderWidth
        val radius = set.borderRadius
        val hasColor = color != null && color.valid()
        val hasGradient = gradient != null && gradient.valid()
        val hasBorder = borderWidth != null && borderWidth.valid() && set.borderColor?.valid() == true
        val hasRadius = radius != null && radius.valid()
        // Corners alone draw nothing, so a valid radius with no fill and no border still gives
        // null.
        if (!hasColor && !hasGradient && !hasBorder) {
            return null
        }
        val shape = GradientDrawable()
        // A valid gradient wins over the color, so with a gradient the pressed and selected shapes
        // share the normal fill.
        if (hasGradient) {
            val unit = gradient!!.attribute
            // A missing angle counts as 0, which maps to LEFT_RIGHT.
            shape.orientation = orientationOf(unit.angle ?: 0)
            // A middle color makes three evenly spread stops; otherwise the gradient has two.
            shape.colors = if (unit.centerColor != null) {
                intArrayOf(unit.startColor, unit.centerColor, unit.endColor)
            } else {
                intArrayOf(unit.startColor, unit.endColor)
            }
        } else if (hasColor) {
            shape.setColor(color!!.attribute)
        }
        if (hasBorder) {
            shape.setStroke(borderWidth!!.sizeInt, set.borderColor!!.attribute)
        }
        if (hasRadius) {
            val corners = radius!!.attribute
            val r = corners.radius
            // A single radius covers all corners; otherwise the per-corner radii array is used.
            if (r != null) {
                shape.cornerRadius = r
            } else {
                shape.cornerRadii = corners.radii
            }
        }
        return shape
    }

    private fun orientationOf(angle: Int): GradientDrawable.Orientation {
        // The angle is wrapped into 0..359, negatives included, then split into 45-degree sectors:
        // -90 becomes 270, sector 6, TOP_BOTTOM; 100 gives sector 2, BOTTOM_TOP; 315 to 359 fall
        // to TL_BR.
        return when (((angle % 360) + 360) % 360 / 45) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            1 -> GradientDrawable.Orientation.BL_TR
            2 -> GradientDrawable.Orientation.BOTTOM_TOP
            3 -> GradientDrawable.Orientation.BR_TL
            4 -> GradientDrawable.Orientation.RIGHT_LEFT
            5 -> GradientDrawable.Orientation.TR_BL
            6 -> GradientDrawable.Orientation.TOP_BOTTOM
            else -> GradientDrawable.Orientation.TL_BR
        }
    }

    /**
     * A plain view has no gravity; views that do override this.
     */
    open fun applyAlign(view: V, align: Align?) {
    }

    open fun applyMinWidth(view: V, width: MinWidth?) {
        if (width != null && width.valid()) {
            view.minimumWidth = width.attribute.size.toInt()
        }
    }

    object ColorStates {
        /**
         * A color list of the pressed, selected and normal colors; null when the normal color does
         * not resolve.
         */
        @JvmStatic
        fun createColorStateList(color: Color, pressedColor: Color?, selectedColor: Color?): ColorStateList? {
            // Without a valid normal color there is no fallback entry, so no list is built.
            if (!color.valid()) {
                return null
            }
            val states = ArrayList<IntArray>(3)
            val colors = ArrayList<Int>(3)
            if (pressedColor != null && pressedColor.valid()) {
                states.add(intArrayOf(android.R.attr.state_pressed))
                colors.add(pressedColor.attribute)
            }
            if (selectedColor != null && selectedColor.valid()) {
                states.add(intArrayOf(android.R.attr.state_selected))
                colors.add(selectedColor.attribute)
            }
            // The empty state set matches every state, so it must stay last; ColorStateList uses
            // the first matching entry.
            states.add(intArrayOf())
            colors.add(color.attribute)
            return ColorStateList(states.toTypedArray(), colors.toIntArray())
        }
    }

    companion object {
        /**
         * The gravity an Aligning stands for.
         */
        @JvmStatic
        fun gravityOf(aligning: Aligning): Int {
            // The when has no else branch, so a new Aligning value fails to compile until it is
            // mapped here.
            return when (aligning) {
                Aligning.CENTER -> Gravity.CENTER
                // LEFT and RIGHT also center vertically; TOP and BOTTOM leave the horizontal
                // gravity unset.
                Aligning.LEFT -> Gravity.LEFT or Gravity.CENTER_VERTICAL
                Aligning.RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                Aligning.TOP -> Gravity.TOP
                Aligning.BOTTOM -> Gravity.BOTTOM
            }
        }
    }
}
