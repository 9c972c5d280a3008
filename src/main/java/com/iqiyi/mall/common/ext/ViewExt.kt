package com.iqiyi.mall.common.ext

import android.view.View
import android.view.ViewGroup

/** VISIBLE when visible, else GONE. */
fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Sets the margins of a view whose layout params carry margins; others are left as they are. */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.setMargins(left, top, right, bottom)
    layoutParams = lp
}

/** The two-argument form the Kotlin views call from inside another view: view VISIBLE when visible, else GONE. */
@JvmName("visibleOrGoneOf")
fun visibleOrGone(view: View, visible: Boolean) = view.visibleOrGone(visible)
