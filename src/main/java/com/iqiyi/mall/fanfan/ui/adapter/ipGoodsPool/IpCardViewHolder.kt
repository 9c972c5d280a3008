/*
 * Shows a single goods card in the goods pool list. The init block binds the IpCardView once,
 * routes each card click's target through TargetParser with the holder's context, and hides the
 * owner view. bindViewHolder then casts each item's data to GoodsBean and hands it to the card.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool

import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.GoodsBean
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem
import com.iqiyi.mall.fanfan.ui.customviews.IpCardView

class IpCardViewHolder(view: View) : BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>(view) {

    @BindView(R.id.item_ip_card_view)
    lateinit var mIpCardView: IpCardView

    init {
        ButterKnife.bind(this, view)

        mIpCardView.setItemClickListener(object : IpCardView.OnItemClickListener{
            override fun onItemClick(target: Target) {
                TargetParser.getInstance().parseTarget(mContext, target)
            }

        })
        mIpCardView.hideOwnerView()
    }

    override fun bindViewHolder(item: IpGoodsPoolItem) {
        super.bindViewHolder(item)
        // Items of type 3 must carry a GoodsBean, or this cast throws ClassCastException.
        val data = item.data as GoodsBean
        mIpCardView.bindData(data)
    }

}
