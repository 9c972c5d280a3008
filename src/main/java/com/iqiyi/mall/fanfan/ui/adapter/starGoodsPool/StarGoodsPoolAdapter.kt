/*
 * Outer adapter for the goods pool page. Each item's type picks both its layout and its holder,
 * and operatorViewHolder binds mData[position] into that holder. Types 1 to 4, 6, 7 and 8 each
 * have their own pair. Type 5 and any other value fall through to the divider.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.content.Context
import android.view.View
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

class StarGoodsPoolAdapter(context: Context?, data: MutableList<StarGoodsPoolItem>) : XRecyclerBaseAdapter<StarGoodsPoolItem, BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>>(data) {

    override fun operatorViewHolder(holder: BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>?, position: Int, isItem: Boolean) {
        holder!!.bindViewHolder(mData[position], position)
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // The type set on each StarGoodsPoolItem is the only input that chooses the row kind.
        return mData[position].type
    }

    override fun getLayoutId(viewType: Int): Int {
        when (viewType) {
            1 -> return R.layout.vh_star_goods_pool_top_img
            2 -> return R.layout.vh_star_goods_pool_banner
            3 -> return R.layout.vh_star_goods_pool_goods_item
            4 -> return R.layout.vh_star_goods_pool_ip_card
            6 -> return R.layout.vh_module_title
            7 -> return R.layout.vh_star_goods_pool_ip_list
            8 -> return R.layout.vh_list_footer
            else -> return R.layout.vh_star_goods_pool_divider_line
        }
    }

    override fun generateViewHolder(v: View, viewType: Int, isItem: Boolean): BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem> {
        when (viewType) {
            1 -> return TopImgViewHolder(v)
            2 -> return BannerViewHolder(v)
            3 -> return GoodsTwoItemViewHolder(v)
            4 -> return IpCardViewHolder(v)
            6 -> return ModuleTitleViewHolder(v)
            // Only this holder gets the adapter, which it needs to notify its own row when it
            // expands.
            7 -> return IpGoodsViewHolder(v, this)
            8 -> return FooterViewHolder(v)
            else -> return DividerViewHolder(v)
        }

    }

}
