package com.velreren.qyui.flexbox.yoga

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * A flexbox layout: its yoga node, whose child nodes stand for the child views in order, computes
 * the frame of every child; the view measures to the node's size and lays children out at their
 * nodes' frames.
 */
abstract class AbsYogaLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), YogaNodeProvider {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        yogaNode.calculateLayout(
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Float.NaN else width.toFloat(),
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) Float.NaN else height.toFloat()
        )
        setMeasuredDimension(
            resolveSize(yogaNode.layoutWidth.toInt(), widthMeasureSpec),
            resolveSize(yogaNode.layoutHeight.toInt(), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = minOf(childCount, yogaNode.childCount)
        for (i in 0 until count) {
            val node = yogaNode.getChildAt(i)
            val x = node.layoutX.toInt()
            val y = node.layoutY.toInt()
            getChildAt(i).layout(x, y, x + node.layoutWidth.toInt(), y + node.layoutHeight.toInt())
        }
    }
}
