/*
 * Holder for the list's closing hint row; it binds no data, so the layout alone decides what
 * appears.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

/**
 商品池列表尾部提示
 */
class FooterViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {

    private val itemView = view
}
