/*
 * Adapts the goods pool list, in which each item's numeric type picks both its layout and its
 * holder. getAdapterItemViewType returns that type, and getLayoutId and generateViewHolder map it
 * the same way: 1 is the info row, 2 two goods, 3 a card, 6 the footer, and any other value a
 * divider. The two mappings must change together, or a holder would look up views its layout
 * lacks.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool

import android.content.Context
import android.view.View

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem

class IpGoodsPoolAdapter(context: Context?, data: MutableList<IpGoodsPoolItem>) : XRecyclerBaseAdapter<IpGoodsPoolItem, BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>>(data) {

    override fun operatorViewHolder(holder: BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>?, position: Int, isItem: Boolean) {
        // The holder is bound with mData[position] directly, so position must index the data list;
        // a null holder is skipped.
        holder?.bindViewHolder(mData[position])
    }

    override fun getAdapterItemViewType(position: Int) = mData[position].type

    override fun generateViewHolder(v: View, viewType: Int, isItem: Boolean): BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem> {
        return when (viewType) {
            1 -> {
                IpInfoViewHolder(v)
            }
            2 -> {
                GoodsTwoItemViewHolder(v)
            }
            3 -> {
                IpCardViewHolder(v)
            }
            6 -> {
                FooterViewHolder(v)
            }
            else -> {
                DividerViewHolder(v)
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            1 -> {
                R.layout.vh_ip_goods_pool_ip_info
            }
            2 -> {
                R.layout.vh_ip_goods_pool_goods_item
            }
            3 -> {
                R.layout.vh_ip_goods_pool_ip_card
            }
            6 -> {
                R.layout.vh_list_footer
            }
            else -> {
                R.layout.vh_star_goods_pool_divider_line
            }
        }
    }
}
