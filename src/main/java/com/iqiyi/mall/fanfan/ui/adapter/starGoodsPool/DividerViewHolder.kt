/*
 * Holder for a divider line row that binds no data and keeps only its view.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

class DividerViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {

    private val itemView = view

}
