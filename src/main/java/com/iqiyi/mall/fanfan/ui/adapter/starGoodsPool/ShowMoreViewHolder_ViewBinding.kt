/*
 * Fills GoodsListAdapter.ShowMoreViewHolder's clickable row and label by looking them up by id
 * inside the row view.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.iqiyi.mall.fanfan.R

class `GoodsListAdapter$ShowMoreViewHolder_ViewBinding`(target: GoodsListAdapter.ShowMoreViewHolder, view: View) : Unbinder {
    init {
        // Both lookups must succeed before the holder's init attaches its click listener, or that
        // init would touch unset lateinit fields.
        target.mShowMoreLl = Utils.findRequiredViewAsType(view, R.id.ll_show_more, "field 'mShowMoreLl'", LinearLayout::class.java)
        target.mShowMoreTv = Utils.findRequiredViewAsType(view, R.id.tv_showmore, "field 'mShowMoreTv'", TextView::class.java)
    }

    // Nothing is held here that would need releasing.
    override fun unbind() {
    }
}
