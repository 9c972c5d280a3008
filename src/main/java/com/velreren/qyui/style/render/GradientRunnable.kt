/*
 * Paints a TextView's text with a two-colour linear gradient, run later on the view's thread via
 * post. The view is measured with unspecified specs to get the width of its unwrapped text, and
 * the line height is taken from the font metrics. The gradient's angle picks start and end corners
 * inside that width-by-height box. The result becomes the paint's shader, and the view is
 * invalidated so it redraws. A null gradient leaves the paint untouched.
 */
package com.velreren.qyui.style.render

import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView
import com.velreren.qyui.style.css.TextGradient

internal class GradientRunnable(private val gradient: TextGradient?, private val view: TextView) : Runnable {

    override fun run() {
        if (gradient != null) {
            // UNSPECIFIED lets the text measure at its natural width, so the gradient spans the
            // whole text rather than the laid-out bounds.
            val wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(wm, hm)
            var x0 = view.measuredWidth
            val paint = view.paint
            val fontMetrics = paint.fontMetricsInt
            // descent minus ascent is one line's height, so the vertical gradient covers only a
            // single line of text.
            var y0 = fontMetrics.descent - fontMetrics.ascent

            var x1 = 0
            var y1 = 0

            // 按角度确定渐变起点(x0, y0)与终点(x1, y1)
            when (gradient.angle) {
                // Example with width 200 and height 40: at 45 the gradient runs from (0,40) to
                // (200,0), bottom-left to top-right; at 270 it runs (0,0) to (0,40), top to
                // bottom; any unlisted angle, 0 included, runs (0,0) to (200,0), left to right.
                45   -> {
                    x1 = x0
                    x0 = 0
                    y1 = 0
                }
                90   -> {
                    x0 = 0
                    x1 = 0
                    y1 = 0
                }
                135  -> {
                    x1 = 0
                    y1 = 0
                }
                180  -> {
                    x1 = 0
                    y0 = 0
                    y1 = 0
                }
                225  -> {
                    y1 = y0
                    x1 = 0
                    y0 = 0
                }
                270  -> {
                    y1 = y0
                    x0 = 0
                    x1 = 0
                    y0 = 0
                }
                315  -> {
                    x1 = x0
                    y1 = y0
                    x0 = 0
                    y0 = 0
                }
                else -> {
                    x1 = x0
                    x0 = 0
                    y0 = 0
                    y1 = 0
                }
            }
            // CLAMP repeats the edge colours beyond the endpoints, so text past the measured box
            // keeps the end colour.
            val linearGradient = LinearGradient(x0.toFloat(), y0.toFloat(), x1.toFloat(), y1.toFloat(), intArrayOf(gradient.startColor, gradient.endColor), null, Shader.TileMode.CLAMP)
            view.paint.shader = linearGradient
            view.invalidate()
        }
    }
}
