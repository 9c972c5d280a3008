/*
 * Shows a card's related entries as a horizontal list inside the product detail list. The holder
 * keeps one mutable list and passes it to RelatedStarAdapter once, at construction. Binding clears
 * and refills that list, then calls notifyDataSetChanged.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder

class RelatedGoodsViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private var relatedList: MutableList<FanFanGoodsEntity.Related> = ArrayList()
    private var recyclerView: RecyclerView = itemView.findViewById(R.id.mRV)
    private var relatedAdapter: RelatedStarAdapter = RelatedStarAdapter(mContext, relatedList)

    init {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = relatedAdapter
    }

    override fun bindViewHolder(data: ProductDetailPageData, cardPosition: Int) {
        // The card data is cast without a check, so a card routed here must carry a list of
        // Related entries; an empty list leaves the row with no items.
        val relatedEntityList: List<FanFanGoodsEntity.Related> = data.data as List<FanFanGoodsEntity.Related>
        relatedList.clear()
        relatedList.addAll(relatedEntityList)
        relatedAdapter.notifyDataSetChanged()
    }

}
