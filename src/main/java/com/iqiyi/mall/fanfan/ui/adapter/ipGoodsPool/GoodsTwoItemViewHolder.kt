/*
 * Shows two goods side by side in one row of the goods pool list. The init block binds the
 * GoodsTwoItemView once, sends its item clicks to TargetParser with the holder's context, and
 * hides its owner view. bindViewHolder then casts each item's data to TwoGoodsBean and passes the
 * left and right goods to the view.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool

import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView

class GoodsTwoItemViewHolder(view: View) : BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>(view) {

    @BindView(R.id.item_two_goods_view)
    lateinit var mGoodsItemView: GoodsTwoItemView

    init {
        ButterKnife.bind(this, view)
        mGoodsItemView.setOnGoodsItemClickListener(object : GoodsTwoItemView.OnGoodsItemClickListener{
            override fun onItemClick(target: Target?) {
                TargetParser.getInstance().parseTarget(mContext, target)
            }

        })
        mGoodsItemView.hideOwnerView()
    }

    override fun bindViewHolder(item: IpGoodsPoolItem) {
        super.bindViewHolder(item)
        // The cast throws ClassCastException if an item of type 2 carries other data, so the item
        // type and the data it carries must match.
        val data = item.data as TwoGoodsBean
        mGoodsItemView.bindData(data.leftGoods, data.rightGoods)
    }
}
