/*
 * Draws a divider line over the RecyclerView below each attached row except the last. Each line
 * runs from a 72dp left inset to the row's right edge, in the base_line_CLR color.
 */
package com.iqiyi.pui.account.change

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.iqiyi.psdk.base.prefs.StringUtils2

import org.velreren.android.video.ui.account.R

class PsdkSwitchItemDecoration(
    val context: Context
) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    init {
        paint.color = ContextCompat.getColor(context, R.color.base_line_CLR)
    }

    private val paddingLeft by lazy {
        StringUtils2.dpToPx(context, 72f).toFloat()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // 最后一项下方不绘制分割线
        val chuldCount = parent.childCount - 1
        for (i in 0 until chuldCount) {
            val child = parent.getChildAt(i)
            val lineY = child.top + child.height.toFloat()
            c.drawLine(paddingLeft, lineY, child.right.toFloat(), lineY, paint)
        }
    }
}
