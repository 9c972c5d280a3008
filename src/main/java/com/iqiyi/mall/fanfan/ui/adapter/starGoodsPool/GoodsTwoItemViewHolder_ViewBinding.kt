/*
 * Fills GoodsListAdapter.GoodsTwoItemViewHolder's mGoodsItemView by looking up the goods_two_item
 * view inside the row, in place of the ButterKnife binding.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View

import butterknife.Unbinder
import butterknife.internal.Utils

import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView

class `GoodsListAdapter$GoodsTwoItemViewHolder_ViewBinding`(target: GoodsListAdapter.GoodsTwoItemViewHolder, view: View) : Unbinder {
    init {
        // findRequiredViewAsType throws if the id is missing or the view is not a
        // GoodsTwoItemView.
        target.mGoodsItemView = Utils.findRequiredViewAsType(view, R.id.goods_two_item, "field 'mGoodsItemView'", GoodsTwoItemView::class.java)
    }

    // Nothing is held here that would need releasing.
    override fun unbind() {
    }
}
