/*
 * Binds a star goods pool row holding one IP card. The item's data is cast to GoodsBean and handed
 * to IpCardView, and card taps pass the tapped target to TargetParser with the holder's context.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import com.iqiyi.mall.fanfan.R
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.fanfan.beans.GoodsBean
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem
import com.iqiyi.mall.fanfan.ui.customviews.IpCardView

class IpCardViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {
    private val rootView: View = view

    @BindView(R.id.ip_card_view)
    lateinit var mIpCardView: IpCardView

    init {
        ButterKnife.bind(this, view)
        mIpCardView.setItemClickListener(object : IpCardView.OnItemClickListener {
            override fun onItemClick(target: Target) {
                TargetParser.getInstance().parseTarget(this@IpCardViewHolder.mContext, target)
            }
        })
    }

    override fun bindViewHolder(item: StarGoodsPoolItem, i: Int) {
        super.bindViewHolder(item)
        // The data must be a GoodsBean, since anything else makes this cast throw. The position
        // argument is ignored.
        val data = item.data as GoodsBean
        mIpCardView.bindData(data)
    }
}
