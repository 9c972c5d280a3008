/*
 * Holder for the top image row; a bind calls only the base bind, so the row shows just what its
 * layout holds.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import butterknife.ButterKnife
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

/**
 * 顶部图片版块
 */
class TopImgViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(
        view) {

    private val itemView = view


    init {
        ButterKnife.bind(this, itemView)
    }

    override fun bindViewHolder(item: StarGoodsPoolItem, position: Int) {
        super.bindViewHolder(item)


    }
}
