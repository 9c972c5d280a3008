/*
 * Binds a star goods pool row that shows two goods side by side. A tap on either goods passes that
 * goods' target to TargetParser with the holder's context. The position argument of bindViewHolder
 * is not used.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import com.iqiyi.mall.fanfan.R
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView

class GoodsTwoItemViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {
    private val rootView: View = view

    @BindView(R.id.goods_two_item)
    lateinit var mGoodsItemView: GoodsTwoItemView

    init {
        ButterKnife.bind(this, view)
        mGoodsItemView.setOnGoodsItemClickListener(object : GoodsTwoItemView.OnGoodsItemClickListener {
                    override fun onItemClick(target: Target?) {
                        TargetParser.getInstance().parseTarget(this@GoodsTwoItemViewHolder.mContext, target)
                    }
                })
    }

    override fun bindViewHolder(item: StarGoodsPoolItem, i: Int) {
        super.bindViewHolder(item)
        // The item's data must be a TwoGoodsBean, since any other type fails this cast.
        val itemData = item.data as TwoGoodsBean
        mGoodsItemView.bindData(itemData.leftGoods, itemData.rightGoods)
    }
}
